/*
 * Sets the view back to the playing state, passing 2 as the second argument.
 */
package jp.co.daldaro.AnKShogi.Game;

/** ResetBoardTask */
class ResetBoardTask implements Runnable{	
	final GameView view;	
	ResetBoardTask(GameView view){
		this.view = view;
	}
	
	@Override
	public void run() {		
		view.setStop(GameView.GAMESTATE_PLAYING, 2);
	}
}
