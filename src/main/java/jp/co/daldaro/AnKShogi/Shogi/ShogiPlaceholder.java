/*
 * Package-private class whose only member is an empty no-argument constructor.
 */
package jp.co.daldaro.AnKShogi.Shogi;

class ShogiPlaceholder{

	ShogiPlaceholder(){

	}


}
