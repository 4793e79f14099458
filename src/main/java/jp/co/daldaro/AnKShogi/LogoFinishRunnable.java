package jp.co.daldaro.AnKShogi;

class LogoFinishRunnable implements Runnable {
	final LogoActivity logoActivity;
	LogoFinishRunnable(LogoActivity logoActivity) {
		this.logoActivity = logoActivity;
	}
	@Override
	public void run() {
		this.logoActivity.fadeOut();
	}
}
