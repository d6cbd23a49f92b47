/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.valsaro.weshop.utils.scheme;

class Placeholder {
}
