/*
 * Declares an empty package-private class with no members of its own.
 */
package com.daldato.dc2dm;

class NoOpHolder {
}
