/*
 * Base for presenters that hold a screen of type T and the lifecycle it belongs to; the screen can
 * be swapped or cleared, while the lifecycle stays fixed.
 */
package cards.davno.frames.ui.base.presenter;

import android.arch.lifecycle.Lifecycle;

public abstract class Presenter<T> {

	protected T screen;
	protected Lifecycle lifecycle;

	/**
	 * True until the lifecycle reaches DESTROYED.
	 */
	protected boolean screenReady(){
		return lifecycle.getCurrentState() != Lifecycle.State.DESTROYED;
	}

	public void setScreen(T screen) {
		this.screen = screen;
	}

	public void removeScreen() {
		this.screen = null;
	}

	public Presenter(T screen, Lifecycle lifecycle) {
		this.screen = screen;
		this.lifecycle = lifecycle;
	}

}
