/*
 * Empty class with no fields or methods, so an instance carries no data.
 */
package com.renrafen.callerlive.bean;

public class ShowAdRequest {
}
