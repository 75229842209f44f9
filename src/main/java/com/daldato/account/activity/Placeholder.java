/*
 * Empty package-private class with no fields or methods.
 */
package com.daldato.account.activity;

class Placeholder {
}
