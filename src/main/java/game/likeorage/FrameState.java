package game.likeorage;

// Simple Frame Status Object 
public final class FrameState {
	
	private boolean done=false;
	private boolean paused=false;
	private long  elapsed=0;
	
	// Set Done Flag
	public final void markDone(){
		// Nothing in this class sets done back to false.
		this.done=true;
	}
}
