package com.CyroDor;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;

import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.ConcurrentLinkedQueue;

public class ShowController {
	
	/**
	 * A raw queue of String DMX messages; enqueueCommand keeps it at most one deep, so only the
	 * newest message matters.
	 */
	public ConcurrentLinkedQueue commandQueue = new ConcurrentLinkedQueue();
	int lastColor = 0, lastUniverse, lastFixture;
	public int groupId = 1;
	public int segment = 1;
	public boolean busy = false;
	public boolean soundEnabled = true;
	
	//Status variables to keep track of the show, even while it's not busy doing dynamic patterns
	public static String lastCommand = "";
	public static int universe;
	public static int fixtureNumber;
	public static int masterLevel;
	public static String textMessage = "";
	public static String lightListMessage = "";
	public static String ctaHeader = "";
	public static String ctaLink = "";
	public static String ctaFooter = "";
	public static String pushMessage = "";
	public static String soundUrl = "";
	public static boolean active = true;
	public static boolean relayOn = false;		
	public static boolean textMode = false;
	
	/**
	 * sequence is bumped for each processed DMX command; scheduled fades and steps whose seq no
	 * longer matches stop.
	 */
	int sequence = 0, holdTime = -1;
	String lastCta = "", lastPush = "", lastSound = "";
	Random random = new Random();
	
	/**
	 * Called again by the posted runnables; a seq mismatch means a newer command has superseded
	 * this chain.
	 */
	final void scheduleFade(int fadeFrom, int fadeTo, int oldColor, int fadeTime, int holdTime, int seq, Boolean colorFade, Boolean fadeBack)
	{
        lastColor = oldColor;

		if (seq != sequence)
		{
			//A newer command has arrived, zero the relay
			resetRelay();
		}
		else
		{
			CyroDor.fadeColor(fadeFrom, fadeTo, fadeTime, false);
			
			if (fadeBack)
			{
				//Turn on the relay for a short moment
				setRelay(true);
				
				int relayTime;
				// The relay pulse lasts a quarter of short fades and is capped at 100 ms; fadeTime
				// 40 gives 10 ms.
				if (fadeTime < 100)
				{
					relayTime = fadeTime / 4;
				}
				else
				{
					relayTime = 100;
				}
				
				new Handler(Looper.getMainLooper()).postDelayed(new PostFadeRunnable(this), relayTime);
			}

			// Only non-color fades chain a DeferredCall after fadeTime, which runs the same fade again.
			if (!colorFade)
			{
				boolean fb = fadeBack;

				//Continue once the fade is complete
				new Handler(Looper.getMainLooper()).postDelayed(
					new DeferredCall(this, fadeFrom, fadeTo, fadeTime, seq, fb),
				   fadeTime);
			}
		}
	}
    
	
	final void scheduleStep(int stepFrom, int stepTo, int stepTime, int mode, int seq, Boolean random, Boolean strobe)
	{
		if (seq != sequence)
		{
			//A newer command has arrived, zero the relay
			resetRelay();
		}
		else
		{
			if (random)
			{
				// Random mode picks a new color code from 1 to 9 on every step, so both halves of
				// the step are the same color.
				stepTo = colorForCode(randomInt(1, 9));
				stepFrom = stepTo;
			}
			
			//Alternate between the two colors on every step
			int nextMode;
			// mode flips each step: after mode 0 the step shows stepFrom, after mode 1 it shows
			// stepTo.
			if (mode == 1)
			{
				nextMode = 0;
			}
			else
			{
				nextMode = 1;
			}
			
			if (nextMode == 1)
			{
				setMasterLevel(stepFrom);
			}
			else
			{
				setMasterLevel(stepTo);
			}
			
			if (strobe)
			{
				//Strobe control in (1) or out (0)
				if (nextMode == 1)
				{
					setRelay(true);
				}
				else
				{
					setRelay(false);
				}
			}
			
			// Re-posts itself every stepTime ms until sequence changes.
			new Handler(Looper.getMainLooper()).postDelayed(
				new StepRunnable(this, stepFrom, stepTo, stepTime, nextMode, seq, random, strobe), stepTime);
		}
	}	
	
	private void resetRelay() {
		//Zero the relay (lights off)
		setRelay(false);	
	}
	
	private void stopShow() {
		//Set the flag to inform other threads that the show is not active
		ShowController.active = false;
		CyroDor.onShowStopped();
	}
	
    public void resetState() {
		//Reset color state
		lastColor = 0;
		lastUniverse = -1;
		lastFixture = -1;
		holdTime = -1;
		lastCta = "";
        lastPush = "";
        lastSound = "";
    }

    public void setMasterLevel(int type) {
		ShowController.masterLevel = type; //Set the status variable
		lastColor = type;
		CyroDor.updateMasterColor();
	}
	
	public void setUniverseFixture(int universe, int fixture) {
		// lastUniverse and lastFixture are updated by the callers, not here.
		if ((lastUniverse != universe) || (lastFixture != fixture)) {
			ShowController.universe = universe; //Set the status variable
			ShowController.fixtureNumber = fixture; //Set the status variable
			
			CyroDor.updateUniverseFixture();
		}
	}
	
	public void enqueueCommand(String dmx) {
		// Pending commands are dropped so only the latest one is processed.
		commandQueue.clear();
		commandQueue.offer(dmx);
		// A new thread starts on every enqueue, so several workers can poll the same queue at
		// once.
		startWorker();
	}
	
	public void setRelay(boolean is) {
		ShowController.relayOn = is; //Set the status variable
		CyroDor.postToggleLamp();
	}
	
	public int colorForCode(int colorCode) {
		int color;
		
		// Codes 1 and 7 both give yellow, 2 and 9 both give red, and anything else gives black.
		switch (colorCode) 
	    { 
	    case 1:    
	        color = Color.YELLOW; 
	    	break;  
	    case 2:    
	        color = Color.RED; 
	    	break;    
	    case 3:    
	        color = Color.WHITE; 
	    	break;   
	    case 4:    
	        color = Color.CYAN; 
	    	break;    
	    case 5:    
	        color = Color.BLUE; 
	    	break; 
	    case 6:    
	        color = Color.GREEN; 
	    	break;
	    case 7:    
	        color = Color.YELLOW; 
	    	break;
	    case 8:    
	        color = Color.MAGENTA; 
	    	break;
	    case 9:    
	        color = Color.RED; 
	    	break;
	    default:
		    color = Color.BLACK;
	    }
		
		return color;
	}

	public void startWorker() {
	    Thread worker = new Thread(new CommandQueueRunner(this));
	    worker.start();
	}
	
	public void applyUniverseFixture(int universe, int fixture) {
		ShowController.universe = universe; //Set the status variable
		ShowController.fixtureNumber = fixture; //Set the status variable
		
		CyroDor.applyUniverseFixture();
	}
	
	public void handleMessage(String dmx) {
		//Ignore empty messages and repeats of the previous message
		if (dmx == null || dmx.equals("") || dmx.equals(ShowController.lastCommand)) {
			return;
		}
		ShowController.lastCommand = dmx;
		
		int showType, redValue, greenValue, blueValue, third;
		
		//On the transition from idle to busy, clear the text fields
		if (!busy) {
			busy = true;
			
			ShowController.textMessage = "";
			CyroDor.updateTextMessage();
			ShowController.lightListMessage = "";
			CyroDor.updateLightListMessage();
			CyroDor.onShowStarted();
		}
		
		//Reset text mode if set, so there's no overriding of the text mode
		textMode = false;
		
		//Prefixes: txt: = status text, llt: = light list text, cta: = call to action, push: = push message, snd: = sound
		if (dmx.startsWith("txt:")) //It's a status text message
		{
			ShowController.textMessage = dmx.substring(4, dmx.length());
			ShowController.ctaFooter = "";
			ShowController.universe = 0;
			ShowController.fixtureNumber = 0;
			
			CyroDor.updateTextMessage();
		}
		else if (dmx.startsWith("llt:")) //It's a lightlist text message
		{
			ShowController.lightListMessage = dmx.substring(4, dmx.length());
			
			CyroDor.updateLightListMessage();
		}
		else if (dmx.startsWith("cta:")) //It's a call to action message
		{
			// These are reference comparisons, so a new string with equal text still counts as
			// different.
			if (dmx != lastCta) {
				String[] dmxSplt = dmx.substring(4, dmx.length()).split("\\,");
				if (dmxSplt.length < 2) {
					return;
				}
				
				ShowController.textMessage = "";
				ShowController.ctaHeader = dmxSplt[0];
				ShowController.ctaLink = dmxSplt[1];
				
				//Handle three or two part CTA formats
				if (dmxSplt.length >= 3) {
					ShowController.ctaFooter = dmxSplt[2];
					ShowController.universe = 0;
					ShowController.fixtureNumber = 0;
				}
				
				//Update the user interface with the CTA
				CyroDor.showCallToAction();
                lastCta = dmx;
			}
		}
		else
		{
			//If it's not a CTA and there's an old Cta, then remove it
	        lastCta = "";
			
			//It's a push message
			if (dmx.startsWith("push:")) {
				if ((dmx != lastPush)) {
					//Retrieve push notification text	        			
					ShowController.pushMessage = dmx.substring(5, dmx.length());
					
					//Post the push notification
					CyroDor.showPushMessage();
					lastPush = dmx;
				}
			}
			//Not a status push notification
			else {
				//If it's not a push and there's an old push, then remove it
		        lastPush = "";
				
				//If there is a sound to get
				if (dmx.startsWith("snd:")) { 
					if (dmx != lastSound) {
						//Retrieve the sound file URL
						ShowController.soundUrl = dmx.substring(4, dmx.length());
						
						//Get the sound
						CyroDor.playSound();
						lastSound = dmx;
					}
				} 
				else 
				{
					this.lastSound = "";
					
					//If there is no sound, process DMX message
					
					//Check if groupId was set
					if (this.groupId == -1) {
						this.groupId = 1; //Default to 1
					}
					
					//Check if segment was set
					if (this.segment == -1) {
						this.segment = 1; //Default to 1
					}	
					
					//Split the DMX packet into the program part and the DMX part
					String[] dmxPacketSplit = dmx.split("\\;");
					// The packet must look like "prefix:program;prefix:values".
					if (dmxPacketSplit.length < 2) {
						return;
					}
					String[] programPart = dmxPacketSplit[0].split("\\:");
					if (programPart.length < 2 || !isInteger(programPart[1])) {
						return;
					}
					
					//Program part
					int programId = Integer.parseInt(dmxPacketSplit[0].split("\\:")[1]);										
					
					//DMX part
					dmx = dmxPacketSplit[1];
					
					//Execute corresponding Universe|Fixture DMX message
					if (programId == this.groupId) {
						String[] dmxArray;
						
						if (dmx != "") {
							String[] dmxParts = dmx.split("\\:");
							if (dmxParts.length < 2) {
								return;
							}
							dmxArray = dmxParts[1].split("\\,");
							String[] dmxSplit2;
							// Segment n uses values 5(n-1) to 5n-1; segment 2 needs at least 10
							// values.
							if (this.segment < 1 || (this.segment-1)*5+5  > dmxArray.length)
	        				{
	        					//Return early, keep going with old values
	        					return;
	        				}
	        				else {
	        					//Each segment takes 5 values
	        					dmxSplit2 = Arrays.copyOfRange(dmxArray, (this.segment-1)*5, (this.segment-1)*5+5);
	        					//Check if the number of variables read from the DMX packet is 5 per segment
	        					if (dmxSplit2.length != 5)
	        					{
	        						//Command is not complete
	        						resetRelay();
	        						return;
	        					}        				
	        				}
							for (String value : dmxSplit2) {
								if (!isInteger(value)) {
									//Return early, keep going with old values
									return;
								}
							}
							showType = Integer.parseInt(dmxSplit2[0]);
							redValue = Integer.parseInt(dmxSplit2[1]);
							greenValue = Integer.parseInt(dmxSplit2[2]);
							blueValue = Integer.parseInt(dmxSplit2[3]);
							third = Integer.parseInt(dmxSplit2[4]);
						}
						else {
							showType = 255;
							redValue = 0; //Black
							greenValue = 0; //Black
							blueValue = 0; //Black
							third = 0;
						}
						
						//Update sequence
						this.sequence++;
						
						//Turn the variables into an integer color code
						int color = Color.rgb(redValue, greenValue, blueValue);		    
						
						//Update color if it's different from the previous DMX message
						if (color != lastColor) {
							setMasterLevel(color);
						}
						
						//Don't run a command if no DMX values were received
						if (showType != 255) {
		            		if (showType >= 252) {
		                		//Set the dmx universe/fixture	                		
	                			setUniverseFixture(showType, third);
	                			lastUniverse = showType;
	                			lastFixture = third;
		                	}
		                	else if (showType >= 251) {
	                			if (third == 255)
	                			{
	                				setRelay(true);
	                			}
	                			else
	                			{
	                				setRelay(false);
	                			}
	                			lastUniverse = showType;
	                			lastFixture = third;
		                	}
		                	else if ((showType >= 241) && (showType <= 250)) {
		                		
	                			// third is in 25 ms units with a 40 ms floor; third 4 gives 100
	                			// ms.
	                			int hold = (third*25);
	                			
	                			//Set minimum to 40
	                			if (hold < 40) {
	                				hold = 40;
	                			}
	                			
	                			// This -1 check has no effect, because holdTime is assigned
	                			// unconditionally a few lines below.
	                			if (holdTime == -1) {
	                			    holdTime = hold;
	                			}
	                			
	                			//Fade from black to the color
	                			lastColor = Color.BLACK;
	                			holdTime = hold;

	                			boolean onOff = false;
	                			if (showType == 250)
	                			{
	                				onOff = true;
	                			}
	                			
	                			// The last show type in each range (250, 240, 230, 220) also
	                			// pulses the relay.
	                			scheduleFade(Color.BLACK, color, lastColor, hold, holdTime, sequence, true, onOff);
		                	}
		                	else if ((showType >= 231) && (showType <= 240)) {
		                		
	                			int hold = (third*25);
	                			if (hold < 40) {
	                				hold = 40;
		                		}
	                			if (this.holdTime == -1) {
	                			    holdTime = hold;
	                			}
	                			
	                			//Fade from the color to black
	                			lastColor = color;
	                			holdTime = hold;

	                			boolean onOff = false;
	                			if (showType == 240)
	                			{
	                				onOff = true;
	                			}
	                			
	                			scheduleFade(color, Color.BLACK, lastColor, hold, holdTime, this.sequence, true, onOff);
		                	}
		                	else if ((showType >= 221) && (showType <= 230)) {
		                		
	        					int hold = (third*25);
	                			
	                			//Set minimum to 40
	                			if (hold < 40) {
	                				hold = 40;
	                			}
	                			
	                			if (holdTime == -1) {
	                			    holdTime = hold;
	                			}
	                			
	                			boolean onOff = false;
	                			if (showType == 230)
	                			{
	                				onOff = true;
	                			}
	                			
	                			//Fade from black to the color
	                			scheduleFade(Color.BLACK, color, lastColor, hold, holdTime, sequence, false, onOff);
		                	}
		                	else if ((showType >= 201) && (showType <= 220)) {
		                		
	        					int hold = (third*25);
	                			if (hold < 40) {
	                				hold = 40;
		                		}
	                			if (holdTime == -1) {
	                			    holdTime = hold;
	                			}

	                			boolean onOff = false;
	                			if (showType == 220)
	                			{
	                				onOff = true;
	                			}
	                			
	                			//Fade from the color to black
	                			scheduleFade(color, Color.BLACK, lastColor, hold, holdTime, this.sequence, false, onOff);
		                	}
		                	else if ((showType >= 151) && (showType <= 200)) {
	                			
	                			// Step modes use 5 ms units, so third 20 gives a 100 ms step.
	                			int hold = (third*5);

	                			if (hold < 40) {
		        					hold = 40;
		        				}
	                			
	                			int random = randomInt(1, 9);
	                			int fadeFrom = colorForCode(random);
	                			int fadeTo = Color.BLACK;
	                			final boolean state;

	                			if (showType == 200)
	                			{
	                				state = true;
	                			}
	                			else
	                			{
	                				state = false;
	                			}

	                			// Here the color is random once, then stepped against black; the
	                			// last flag enables the strobe relay.
	                			scheduleStep(fadeFrom, fadeTo, hold, 0, sequence, false, state); //Last is where step becomes strobe section
		                	}
		                	else if ((showType >= 101) && (showType <= 150)) {
	                			
	                			int hold = (third*5);
	                			final boolean state;

	                			if (hold < 40) {
		        					hold = 40;
		        				}

	                			int fadeFrom = color;
	                			int fadeTo = Color.BLACK;
	                			
	                			if (showType == 150)
	                			{
	                				state = true;
	                			}
	                			else
	                			{
	                				state = false;
	                			}
	                			
	                			// This range re-randomizes the color on every step.
	                			scheduleStep(fadeFrom, fadeTo, hold, 0, sequence, true, state); //Last is where step becomes strobe section
		                	}
		                	else if ((showType >= 51) && (showType <= 100)) {
	                			
	                			int hold = (third*5);

	                			if (hold < 40) {
		        					hold = 40;
		        				}

	                			int fadeFrom = color;
	                			int fadeTo = Color.BLACK;
	                			final boolean state;

	                			if (showType == 100)
	                			{
	                				state = true;
	                			}
	                			else
	                			{
	                				state = false;
	                			}
	                			
	                			scheduleStep(fadeFrom, fadeTo, hold, 0, sequence, false, state);
		                	}
		                	else if ((showType >= 41) && (showType <= 50)) {
		                		//Set the dmx universe/fixture
		                		applyUniverseFixture(showType, third);
		                		lastUniverse = showType;
		                		lastFixture = third;
		                	}
		                	else if ((showType >= 31) && (showType <= 40)) {
		                		//Enter text message mode
		                		textMode = true;
		                		
		                		//Reset the text message to prepare for a new message
		                		textMessage = "";
	                			setUniverseFixture(showType, third);
	                			lastUniverse = showType;
	                			lastFixture = third;
		                	}
		                	else if ((showType >= 1) && (showType <= 30)) {
		                		//Turn off text mode
		                		textMode = false;
		                		
		                		//Reset the text message to prepare for a new message
		                		ShowController.textMessage = "";
		                		
	                			setUniverseFixture(showType, third);
	                			lastUniverse = showType;
	                			lastFixture = third;
		                	}
		                	else if ((showType >= 0) && (showType <= 0)) {
		                		//Turn off the lights
		                		setMasterLevel(Color.BLACK);
		                		
	                			//Reset the relay
	                			setRelay(false);
		                		
		                		//Stop the show and return the state to wait for the next
			            		stopShow();
			            		
			            		//Reset universe
			            		setUniverseFixture(0, 0);
		                	}
						}
					}
				}
			}
		}
	}
	
	private static boolean isInteger(String value) {
		try {
			Integer.parseInt(value);
			return true;
		} catch (NumberFormatException e) {
			return false;
		}
	}
	
	public int randomInt(int min, int max) {
        // Inclusive on both ends; randomInt(1, 9) returns values from 1 to 9.
        return random.nextInt((max - min) + 1) + min;
	}
}
