/*
 * Declares an empty package-private class that holds no state or behavior.
 */
package com.daldato.sync.backup;

class Placeholder {

}
