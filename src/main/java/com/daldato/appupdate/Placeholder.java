/*
 * Declares an empty package-private class that has no members.
 */
package com.daldato.appupdate;

class Placeholder {
}
