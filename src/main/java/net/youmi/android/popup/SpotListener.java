package net.youmi.android.popup;

public interface SpotListener
{
	public void onOpen();

	public void onClose();
}
