/*
 * Asks the owning view's main activity to show dialog 0 when run.
 */
package jp.co.daldaro.AnKShogi;

class ShowDialogTask implements Runnable
{
	final ShogiGLView owner;
	
	ShowDialogTask(ShogiGLView owner)
	{
		this.owner = owner;
	}

	@Override
	public void run()
	{
		owner.getMainActivity().showDialog(0);
	}
}
