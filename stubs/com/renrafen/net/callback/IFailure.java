// Stand-in for the maker's net library (com.renrafen.net), not served by any registry: only the members this app calls.
package com.renrafen.net.callback;

public interface IFailure {
    void onFailure();
}
