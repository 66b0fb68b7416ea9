/*
 * Subclass of BaseFunction that adds no fields or methods of its own.
 */
package com.selvabex.ui.exafunction;

public class ImageLoadFuction extends BaseFunction {
}
