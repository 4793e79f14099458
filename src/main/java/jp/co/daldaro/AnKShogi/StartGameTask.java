/*
 * Shows dialog 1 when the application's auth result is 1, starts a server game when isActive is
 * false, and otherwise calls initBilling2.
 */
package jp.co.daldaro.AnKShogi;

class StartGameTask implements Runnable
{
	final ShogiGLView owner;
	
	StartGameTask(ShogiGLView owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		if (((APPDATA) owner.getMainActivity().getApplication()).getAuthResult() == 1 )
		{
			owner.getMainActivity().showDialog(1);
		}
		else if( !owner.getMainActivity().isActive )
		{
			owner.getMainActivity().startServerGame();
		}
		else
		{
			owner.getMainActivity().initBilling2();
		}
	}
}
