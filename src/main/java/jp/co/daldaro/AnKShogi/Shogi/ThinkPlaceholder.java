/*
 * Declares an empty package-private class with no fields or methods.
 */
package jp.co.daldaro.AnKShogi.Shogi;

class ThinkPlaceholder {
}
