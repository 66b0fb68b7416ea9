/*
 * Abstract base type that joins the show/dismiss and loading-result contracts into one type.
 */
package com.lordevex.loading.interf;

public abstract class Indicator implements Dialog,Result {

}
