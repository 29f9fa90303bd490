/*
 * Runs doInDbThread on the database thread through ThreadHelper, then passes its result to
 * onFinish through ThreadHelper.post; subclasses override both, since the defaults return null and
 * do nothing.
 */
package com.renrafen.callerlive.utils;

public class DbDataOperator<T>{
    public void start(){
        ThreadHelper.postToDbThread(new Runnable() {
            @Override
            public void run() {
                final T result = doInDbThread();
                ThreadHelper.post(new Runnable() {
                    @Override
                    public void run() {
                        onFinish(result);
                    }
                });
            }
        });
    }

    public T doInDbThread(){
        return null;
    }

    public void onFinish(T result){}
}
