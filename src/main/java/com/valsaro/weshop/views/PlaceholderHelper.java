/*
 * Declares an empty package-private class with no members.
 */
package com.valsaro.weshop.views;

class PlaceholderHelper
{
}
