/*
 * Splits a J2ME canvas into two panes, side by side on a landscape screen and stacked otherwise,
 * and drives both from one thread at about 20 frames a second. Each pane is a GameScreen with its
 * own off-screen buffer, key slot arrays, touch menu, drag popup, dialog and current screen. Each
 * frame, run advances and handles input for every pane and then forces a repaint; paint draws each
 * pane into its buffer, copies it to the display and outlines the active pane in red. The key and
 * pointer callbacks write only into the active pane's slots and touch fields, which the next frame
 * reads. A pointer press in the other pane, or holding the star key, changes which pane is active.
 */
package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Runs itself as the frame loop on a thread the constructor starts, so callbacks and run share
 * pane state across threads.
 */
public final class GameCanvas extends Canvas implements Runnable {

	/**
	 * Loop flag for run; stop clears it and the loop ends after the frame in progress.
	 */
	public boolean running = true;
	
	/**
	 * Counts frames. It wraps to 0 on the frame that would reach 10001, so readers see values from
	 * 0 to 10000.
	 */
	public static int frameCount;
	
	/**
	 * Whole display size in full-screen mode, read once and halved to size the two panes.
	 */
	private static int width, height;
	/**
	 * Set from hasPointerEvents. It selects larger paddings in the touch menu and 30 px rather
	 * than 24 px popup rows.
	 */
	public static boolean hasPointer;
	
	/**
	 * True when the FIRE game action maps to key code -20. The key handlers then translate codes
	 * through getGameAction before anything else.
	 */
	public static boolean useSoftKeys;
	
	public static IconCache engine;
	
	/**
	 * True when the platform property starts with "RIM". It switches on the RIM key code table in
	 * the key handlers.
	 */
	public static boolean isRimDevice;
	
	// Touch screens get the larger layout: taller login form and panels.
	public static boolean largeLayout;
	
	/**
	 * The device flags are set first, because initPanes reads the screen size and the rest of the
	 * game reads these flags. Then sound and the icon cache are loaded. The frame thread starts
	 * last, so run never sees panes before they exist.
	 */
	public GameCanvas() {
		useSoftKeys = getKeyCode(Canvas.FIRE) == -20;
		String vendor = System.getProperty("microedition.platform");
		isRimDevice = vendor.indexOf("RIM") == 0;
		if(hasPointerEvents()) {
			hasPointer = true;
			largeLayout = true;
			initPanes();
			BaseScreen.touchGap = 35;
		} else {
			hasPointer = false;
			initPanes();
		}
		Sound.load();
		engine = new IconCache();
		new Thread(this).start();
	}
	
	/**
	 * Always two entries: index 0 is the left or top half, index 1 the right or bottom half.
	 */
	private static GameScreen[] panes;
	/**
	 * Index of the pane that receives key and pointer input and gets the red outline in paint.
	 */
	private static int activePane;
	
	/**
	 * Full-screen mode is set before getWidth and getHeight, so the halves cover the whole
	 * display. Example: 320x240 is landscape, so the panes are 160x240 at x 0 and x 160. With an
	 * odd width such as 241, width / 2 gives two 120-wide panes. Each pane's PaneController is
	 * created and set up before the frame thread starts.
	 */
	private void initPanes() {
		setFullScreenMode( true );
		width = getWidth();
		height = getHeight();
		activePane = 0;

		boolean isLandscape = (width > height);

		panes = new GameScreen[2];
		
		if (isLandscape) {
			panes[0] = new GameScreen(0, 0, 0, width / 2, height, this);
			panes[0].dialogPanel = new PaneController(panes[0]);
			panes[0].dialogPanel.setup();

			panes[1] = new GameScreen(1, width / 2, 0, width / 2, height, this);
			panes[1].dialogPanel = new PaneController(panes[1]);
			panes[1].dialogPanel.setup();
		} else {
			panes[0] = new GameScreen(0, 0, 0, width, height / 2, this);
			panes[0].dialogPanel = new PaneController(panes[0]);
			panes[0].dialogPanel.setup();

			panes[1] = new GameScreen(1, 0, height / 2, width, height / 2, this);
			panes[1].dialogPanel = new PaneController(panes[1]);
			panes[1].dialogPanel.setup();
		}		
	}

	/**
	 * Makes a held star key switch panes once per hold. keyPressed and keyReleased reset it.
	 */
	private boolean repeatConsumed = false;
	
	/**
	 * Each pane runs in its own try block, so an exception in one pane is printed and the other
	 * pane and the frame loop carry on.
	 */
	public final void run() {
		while (running) {
			
			frameCount += 1;
			if (frameCount > 10000) 
				frameCount = 0;
			int len = panes.length;
			long millis = System.currentTimeMillis();
			for (int p = 0; p < len; p++) {
			GameScreen s = panes[p];
			try {
				// Counts down by one per frame and stops at 0.
				if (s.stateIndex > 0)
					s.stateIndex -= 1;

				// A widget may take itself out of viewList in its update, so the size is read
				// again each step.
				for (int i = 0; i < s.viewList.size(); i++)
					((Widget) s.viewList.elementAt(i)).update();

				Menu menu;
				ScrollMenu popup;
				
				// Menu.scrollPos, scrollTarget and scrollMax are read through the class name, so
				// they are static and shared by both panes' menus. The easing adds (target - pos)
				// << 2 to a velocity, moves pos by velocity >> 4 and keeps only the low 4 bits.
				// Example: pos 0 and target 100 give a velocity of 400, so pos moves 25 and the
				// velocity becomes 0. That is a quarter of the remaining distance per frame.
				if (s.touchHandler.active) {
					menu = s.touchHandler;
					
					int delta;
					if (menu.scrollPos != menu.scrollTarget) {
						menu.scrollDelta = (menu.scrollTarget - menu.scrollPos) << 2;
						menu.scrollVel += menu.scrollDelta;
						menu.scrollPos += (menu.scrollVel >> 4);
						menu.scrollVel &= 0xf;
					}
					if (menu.currentY > menu.targetY) {
						delta = (menu.currentY - menu.targetY) >> 1;
						if(delta <= 0) delta = 1;
						menu.currentY -= delta;
					}
					// Whatever the step above did, currentY ends every frame equal to targetY.
					menu.currentY = menu.targetY;
					// Bounce-back: once the scroll comes within 15 px above the top or 10 px past
					// scrollMax, the target is pulled back to that limit.
					if (Math.abs(menu.scrollTarget - menu.scrollPos)< 15
							&& menu.scrollPos < 0) menu.scrollTarget = 0;
					if (Math.abs(menu.scrollTarget - menu.scrollPos)< 10
							&& menu.scrollPos > menu.scrollMax)
						menu.scrollTarget = menu.scrollMax;
				} 
				else if (s.dragHandler.active) {
					popup = s.dragHandler;
					
					if (s.dragHandler.scrollPos > popup.originPos) {
						int delta = (popup.scrollPos - popup.originPos) >> 1;
						if(delta <= 0) delta = 1;
						popup.scrollPos -= delta;
					}
					// The popup likewise ends each frame at its originPos.
					popup.scrollPos = popup.originPos;
				}
				
				s.currentScreen.update();
				// A paused pane counts frames in lastKey. After 20 frames, one second at 50 ms
				// each, it unpauses and wakes.
				if (s.paused) {
					s.lastKey++;
					if (s.lastKey == 20) {
						s.lastKey = 0;
						s.paused = false;
						s.wake();
					}
				}
				if (s.touchHandler.active) {
					menu = s.touchHandler;

				       // handle keypad navigation
			        if (menu.owner.keyDown[2]) {
			            menu.selected -= 1;
			            if (menu.selected < 0) {
			                menu.selected = menu.items.size() - 1;
			            }
			            Menu.scrollTarget = (menu.selected)*(BaseScreen.rowHeight + menu.itemGap) - 2*(BaseScreen.rowHeight + menu.itemGap);
				    } else if (menu.owner.keyDown[8]) {
				        menu.selected += 1;
				        if (menu.selected > menu.items.size() - 1) {
				            menu.selected = 0;
				        }
				        Menu.scrollTarget = (menu.selected)*(BaseScreen.rowHeight + menu.itemGap) - 2*(BaseScreen.rowHeight + menu.itemGap);
				    } else if (menu.owner.keyDown[5] || menu.owner.keyDown[12] ||
				    		BaseScreen.isActionHeld((byte)2, menu.owner) ||
				    		BaseScreen.isActionHeld((byte)0, menu.owner)) {
				        menu.active = false;
				        if (menu.items.size() > 0) {
				            Command c = (Command) menu.items.elementAt(menu.selected);
				            c.execute();
				        }
				    } else if (menu.owner.keyDown[13]|| 
				    		BaseScreen.isActionHeld((byte)1, menu.owner))  {
				        menu.active = false;
				    }
					
				    // handle pointer drags
				    if(menu.owner.pointerDown) {
				    	if(!menu.scrollSaved) {
				    		menu.savedScroll = Menu.scrollPos;
				    		menu.scrollSaved = true;
				    	}
				    	Menu.scrollTarget = menu.savedScroll + (menu.owner.downY - menu.owner.touchY);
				    }
				    // handle item clicks
				    if(menu.owner.pointerHeld) {
				    	menu.scrollSaved = false;
				    	if(Math.abs(menu.owner.downY - menu.owner.touchY) < 10 &&
				    		menu.owner.isPointerInside(menu.originX, menu.targetY, menu.width, menu.height)) {
				    		menu.scrollSaved = false;
				    		int index = (menu.owner.touchY - menu.currentY + Menu.scrollPos) / ( BaseScreen.rowHeight + menu.itemGap);
				    		if(menu.selected != index) {
				    			menu.selected = index;
				    		} else {
				    			menu.active = false;
				    			if (menu.items.size() > 0) {
				    	            Command c = (Command) menu.items.elementAt(menu.selected);
				    	            c.execute();
				    	        }
				    		}
				    	}
				    }
				    
				    // The target is clamped to 0..scrollMax. On the first or last row the position
				    // jumps straight to the target instead of easing.
				    if(Menu.scrollTarget > Menu.scrollMax) Menu.scrollTarget = Menu.scrollMax;
				    if(Menu.scrollTarget < 0) Menu.scrollTarget = 0;
				    if(menu.selected == menu.items.size() - 1 || menu.selected == 0) {
				    	Menu.scrollPos = Menu.scrollTarget;
				    }
				    menu.owner.mapLayer.refresh();
				} else {
					if(s.dragHandler.active) {
						popup = s.dragHandler;

						// handle keypad navigation
				        if (s.keyDown[2]) {
				            popup.selected -= 1;
				            if (popup.selected < 0) {
				                popup.selected = popup.items.size() - 1;
				            }
					    } else if (s.keyDown[8]) {
					        popup.selected += 1;
					        if (popup.selected > popup.items.size() - 1) {
					            popup.selected = 0;
					        }
					    }  else if (s.keyDown[5] || 
					    		s.keyDown[12] || s.keyDown[13] ||
					    		BaseScreen.isActionHeld((byte)2, s) ||
					    		BaseScreen.isActionHeld((byte)0,s) ||
					    		BaseScreen.isActionHeld((byte)1, s))  {
					        popup.active = false;
					        if (popup.items.size() > 0) {
					            Command c = (Command) popup.items.elementAt(popup.selected);
					            c.execute();
					        }
					    }
					    // handle item clicks
					    if(s.pointerHeld &&
					    		s.isPointerInside(0, popup.originPos, s.width, popup.length)) {
					    	int index = (s.touchY - popup.originPos) / 30;
					    	if(popup.selected != index) {
					    		popup.selected = index;
					    	} else {
					    		popup.active = false;
								if (popup.items.size() > 0) {
					    	            Command c = (Command) popup.items.elementAt(popup.selected);
					    	            c.execute();
					    	    }
					    	}
					    }
					    
					    s.currentScreen.postUpdate();
					}
					// An open dialog gets the update instead of the screen's lateUpdate and the
					// soft key check below.
					if (s.activeDialog != null) {
						s.activeDialog.update();				
					} else {
						// both soft keys held: send a disconnect packet
						if (s.keyDown[12] && s.keyDown[13]) {
				            Packet disconnect = new Packet((byte) -4);
				            s.dataStore.channel.send(disconnect);
				            disconnect.finish();
						}
						s.currentScreen.lateUpdate();
					}
				}
				
				// Cleared at the end of every pane's frame, so a pointer release is handled in
				// exactly one frame.
				s.pointerHeld = false;
			} catch (Exception e) {
				e.printStackTrace();
			}
			}
		    // serviceRepaints blocks until paint is done, so the frame time measured below
		    // includes drawing.
		    repaint();
		    serviceRepaints();

		    long elapsed = System.currentTimeMillis() - millis - 50;
		    try {
		    	// A frame lasts 50 ms: sleeps what is left of it (-elapsed), at least 1 ms, so the
		    	// frame-counted timings (bubbles, pauses, charging, flights) run at 20 frames a second.
		    	Thread.sleep(elapsed < 0 ? -elapsed : 1);
		    } catch (InterruptedException ix) {}
		}
	}

    /**
     * Draws in this order per pane: the screen, the dialog, the menu or popup, the widgets other
     * than Indicators, and last one Indicator on top. The buffer is then copied to the display at
     * the pane origin with anchor 20, TOP|LEFT.
     */
    protected final void paint(Graphics bgr) {
    	int len = panes.length;
    	
    	for (int p = 0; p < len; p++) {    	
    	GameScreen s = panes[p];
    	
       	Graphics g = s.screenBuffer.getGraphics();
       	
      	try {
    		s.currentScreen.draw(g);
      	} catch (Exception e) {
    		e.printStackTrace();
    	}

    	if (s.activeDialog != null) {
    		s.activeDialog.draw(g);
    	}

    	s.viewList.size(); 
    	Menu menu;
    	ScrollMenu popup;
		
		if (s.touchHandler.active) {
			menu = s.touchHandler;
	           // draw panel background
        	    g.translate(-g.getTranslateX(), -g.getTranslateY());
        	    BaseScreen.fillPanel(menu.originX - 2, menu.targetY - 6, 
        	    		menu.width, menu.height + 12, g);
        	    g.translate(menu.originX + 5, menu.currentY + 2);
        	    g.setClip(-5, 0, menu.width, menu.height);
        	    g.translate(0, -Menu.scrollPos);
        	    int ox = 5;
        	    // Rows sit 5 px lower with a pointer. The highlight then grows 4 px above and
        	    // below the row to give a larger tap area.
        	    int oy = hasPointer ? 5 : 0;
        	    int len3 = menu.items.size();
        	    for (int i = 0; i < len3; i++) {
        	        g.setColor(0);
        	        if (i == menu.selected && menu.targetY == menu.currentY) {
        	            // draw selection background
        	            g.setColor(0xffdb49);
        	            if(!hasPointer) {
        	            	g.fillRect(0, i * (BaseScreen.rowHeight +
        	            			menu.itemGap) + oy, menu.width - 14, BaseScreen.rowHeight);
        	            } else {
        	            	g.fillRect(0, i * (BaseScreen.rowHeight + 
        	            			menu.itemGap) + oy - 4, menu.width - 14, BaseScreen.rowHeight + 8);
        	            }
        	        }
        	        // draw items
        	        if (menu.targetY == menu.currentY) {
        	        	FontSet.defaultFont.drawText(g, 
        	        			((Command) menu.items.elementAt(i)).label, ox, 3 +
        	        			i * (BaseScreen.rowHeight + menu.itemGap)
        	        			+ oy, 0);
        	        }
        	    }
        	    
       	    // restore clip
       	    g.translate(-g.getTranslateX(), -g.getTranslateY());
       	    // A wide clip is set so the soft key labels can draw outside the panel.
       	    g.setClip(-1000, -1000, 2000, 2000);
    	        // draw softkey labels
       	    int margin = hasPointer ? 12 : 3;
   	        int size = FontSet.defaultFont.lineHeight;
   	        // The Select label goes in the bottom-left corner and the Back label in the
   	        // bottom-right, raised by a larger margin on touch screens.
   	        FontSet.defaultFont.drawText(g, Strings.getSelectLabel(), 5, s.height - size - margin, 0);
   	        FontSet.defaultFont.drawText(g, Strings.getBackLabel(), s.width - 5, s.height - size - margin, 1);
		} else if (s.dragHandler.active) {
			// draw menu
        	popup = s.dragHandler;
    		
       	    // restore clip
       	    g.translate(-g.getTranslateX(), -g.getTranslateY());
       	    g.setClip(0, 0, s.width, s.height);
       	 
       	    // draw title band
       	    BaseScreen.drawTitle(g, popup.originPos - 25, 4, popup.length +
       	    		25, "", s);
       	 
    	    int ox = s.halfWidth;
    	    int oy = popup.originPos;
    	    int len3 = popup.items.size();
    	    // Popup row pitch is 30 px with a pointer, matching the tap row height in run, and 24
    	    // px otherwise. The highlight is a 170 px bar centred on the pane.
    	    int gap = hasPointer ? 30 : 24;
    	        for (int i = 0; i < len3; i++) {
    	            g.setColor(0);
    	            if (i == popup.selected) {
    	                // draw selection background
    	                g.setColor(0xffdb49);
    	                g.fillRect(s.width / 2 - 85, popup.originPos + i * gap - 1, 170, 24);
    	            }
    	            // draw items
    	            FontSet.listFont.drawText(g, ((Command) popup.items.elementAt(i)).label, ox, oy + i * gap, 2);
    	        }
        }

       	// restore clip
       	g.setClip(0, 0, s.width, s.height);
       	
    	int count = s.viewList.size();
    	
    	for (int i = 0; i < count; i++) {
    		Widget v = (Widget) s.viewList.elementAt(i); 
    		if(!(v instanceof Indicator)) {
    			v.draw(g);
    		}
    	}
    	
    	// Only the first Indicator in viewList is drawn, after all other widgets, so it stays on
    	// top.
    	for (int i = 0; i < count; i++) {
    		Widget v = (Widget) s.viewList.elementAt(i); 
    		if(v instanceof Indicator) {
    			v.draw(g);
    			break;
    		}
    	}
    	
		bgr.drawImage(s.screenBuffer, s.originX, s.originY, 20);
    	}
    	
    	// After all panes are drawn, a two-pixel red frame marks the pane that gets input.
    	GameScreen s = panes[activePane];
    	bgr.setColor(0xff0000);
    	bgr.drawRect(s.originX, s.originY, s.width, s.height);
    	bgr.drawRect(s.originX + 1, s.originY + 1, s.width - 2, s.height - 2);
    }
    
    // key slots follow the phone keypad: 2 up, 4 left, 6 right, 8 down, 5 fire,
    // 10 star, 11 pound, 12 left soft key, 13 right soft key
    public final void keyPressed(int keyCode) {
    	// Key slots: keyDown marks a press for the frame loop, keyLast tracks whether the key is
    	// still held, and keyPrev, set on release, marks a finished press.
    	repeatConsumed = false;
    	GameScreen s = panes[activePane];
    	int code = keyCode;
    	
    	if(useSoftKeys) {
	    	// Directions and fire found through game actions set their slots and return, so the
	    	// dialog and screen never see them. Codes -21 and -22 are mapped to the soft key codes
	    	// -6 and -7.
	    	switch(s.canvas.getGameAction(code)) {
	    	case Canvas.UP:
	    		s.keyLast[2] = true;
	    		s.keyDown[2] = true;
	    		return;
	    	case Canvas.LEFT:
	    		s.keyLast[4] = true;
	    		s.keyDown[4] = true;
	    		return;
	    	case Canvas.RIGHT:
	    		s.keyLast[6] = true;
	    		s.keyDown[6] = true;
	    		return;
	    	case Canvas.DOWN:
	    		s.keyLast[8] = true;
	    		s.keyDown[8] = true;
	    		return;
	    	case Canvas.FIRE:
	    		s.keyLast[5] = true;
	    		s.keyDown[5] = true;
	    		return;
	    	default:
	    		// map alternative softkey codes
	    		if( code == -21) code = -6;
	    		if( code == -22) code = -7;
	    	}
    	} else if(isRimDevice) {
	    	// RIM codes -8, 1, 2, 5 and 6 become fire, up, left, right and down.
	    	switch(code) {
			case -8: 
				s.keyLast[5] = true;
				s.keyDown[5] = true;
				return;
			case 1:
	    		s.keyLast[2] = true;
	    		s.keyDown[2] = true;
	    		return;
	    	case 2:
	    		s.keyLast[4] = true;
	    		s.keyDown[4] = true;
	    		return;
	    	case 5:
	    		s.keyLast[6] = true;
	    		s.keyDown[6] = true;
	    		return;
	    	case 6:
	    		s.keyLast[8] = true;
	    		s.keyDown[8] = true;
	    		return;
	    	}
    	}
    	
    	// The dialog and current screen see every raw code that was not already handled as a direction
    	// above.
    	if (s.activeDialog != null) {
    		// The dialog gets the code first, then the current screen. Both get it even when a
    		// dialog is open.
    		s.activeDialog.handleKey(code);
    	}
    	
    	s.currentScreen.handleKey(code);
    	
   	    switch (code) {
   	    case -1: case -38: 
   	    	s.keyLast[2] = true;
    		s.keyDown[2] = true;
    		return;
   	    case -2: case -39: 
   	    	s.keyLast[8] = true;
    		s.keyDown[8] = true;
    		return;
	   	case -3:
    		s.keyLast[4] = true;
    		s.keyDown[4] = true;
    		return;
	   	case -4:
    		s.keyLast[6] = true;
    		s.keyDown[6] = true;
    		return;
	   	case -5: case 10: 
    		s.keyLast[5] = true;
    		s.keyDown[5] = true;
    		return;
	   	case -6: case -21:
    		s.keyLast[12] = true;
    		s.keyDown[12] = true;
    		return;
	   	case -7: case -22:
    		s.keyLast[13] = true;
    		s.keyDown[13] = true;
    		return;     	                		 
    	case '*':
    		s.keyLast[10] = true;
    		s.keyDown[10] = true;
    		break;
	   	case '#':
    		s.keyLast[11] = true;
    		s.keyDown[11] = true;
    		break;
    	}
    }

    /**
     * Releases clear keyLast. Only fire, the soft keys, star and pound set keyPrev. Releases are
     * not passed to the dialog or the screen.
     */
    public final void keyReleased(int keyCode) {
    	repeatConsumed = false;
    	GameScreen s = panes[activePane];
    	int code = keyCode;
    	
		if(useSoftKeys) {
	    	switch(s.canvas.getGameAction(code)) {
	    	case Canvas.UP:
	    		s.keyLast[2] = false;
	    		return;
	    	case Canvas.LEFT:
	    		s.keyLast[4] = false;
	    		return;
	    	case Canvas.RIGHT:
	    		s.keyLast[6] = false;
	    		return;
	    	case Canvas.DOWN:
	    		s.keyLast[8] = false;
	    		return;
	    	case Canvas.FIRE:
	    		s.keyLast[5] = false;
	    		return;
	    	default:
	    		// map alternative softkey codes
	    		if( code == -21) code = -6;
	    		if( code == -22) code = -7;
	    	}
    	} else if(isRimDevice) {
	    	switch(code) {
			case -8: 
				s.keyLast[5] = false;
				return;
			case 1:
	    		s.keyLast[2] = false;
	    		return;
	    	case 2:
	    		s.keyLast[4] = false;
	    		return;
	    	case 5:
	    		s.keyLast[6] = false;
	    		return;
	    	case 6:
	    		s.keyLast[8] = false;
	    		return;
	    	// On RIM devices, releasing code 27 counts as releasing the right soft key.
	    	case 27:
	    		code = -7;
	    		break;
	    	}
    	}
    	
   	 	switch (code) {
    	case -1: case -38: 
   	    	s.keyLast[2] = false;
    		return;
   	    case -2: case -39: 
   	    	s.keyLast[8] = false;
    		return;
	   	case -3:
    		s.keyLast[4] = false;
    		return;
	   	case -4:
    		s.keyLast[6] = false;
    		return;
	   	case -5: case 10: 
    		s.keyLast[5] = false;
    		s.keyPrev[5] = true;
    		return;
	   	case -6: case -21:
    		s.keyLast[12] = false;
    		s.keyPrev[12] = true;
    		return;
	   	case -7: case -22:
    		s.keyLast[13] = false;
    		s.keyPrev[13] = true;
    		return;     	                		 
    	case '*':
    		s.keyLast[10] = false;
    		s.keyPrev[10] = true;
    		break;
	   	case '#':
    		s.keyLast[11] = false;
    		s.keyPrev[11] = true;
    		break;
    	}
    }
    
	/**
	 * Holding star steps activePane through 0, 1, 0…, once per hold.
	 */
	public final void keyRepeated(int key) {
		if(key != '*') return; // only handle pane swap key
		if(!repeatConsumed) {
			if(activePane == panes.length - 1) {
				activePane = 0;
			} else {
				activePane += 1;
			}
			repeatConsumed = true;
		}
	}
	    
    /**
     * Drags outside the active pane are ignored. The bounds include the right and bottom edges.
     */
    protected final void pointerDragged(int x, int y) {
    	GameScreen s = panes[activePane];
    	if(x >= s.originX && x <= s.originX + s.width &&
    			y >= s.originY && y <= s.originY + s.height) {
        	int px = x - s.originX;
        	int py = y - s.originY; 
        	s.touchX = px;
        	s.touchY = py;
    	}
    }
    
    /**
     * A press inside the active pane is stored in pane-local coordinates. Otherwise the first pane
     * containing the point gets the press and becomes active. If the old pane still had its
     * pointer down, that press is turned into a release so it stops dragging. A press outside
     * every pane is ignored.
     */
    protected final void pointerPressed(int x, int y) {
    	GameScreen s = panes[activePane];
    	if(x >= s.originX && x <= s.originX + s.width &&
    			y >= s.originY && y <= s.originY + s.height) {
        	int px = x - s.originX;
        	int py = y - s.originY; 
        	s.setPointer(px, py);
        	return;
    	}
    	int len = panes.length;
    	for(int p = 0; p < len; p++ ) {
        	GameScreen target = panes[p];
        	if(x >= target.originX && x <= target.originX + target.width &&
        			y >= target.originY && y <= target.originY + target.height) {
        		int px = x - target.originX;
        		int py = y - target.originY; 
        		target.setPointer(px, py);
        		if(s.pointerDown) {
        			s.pointerDown = false;
        			s.pointerHeld = true;
        		}
        		activePane = p;
        		return;
        	}
    	}
    }
    
    protected final void pointerReleased(int x, int y) {
    	GameScreen s = panes[activePane];
    	if(x >= s.originX && x <= s.originX + s.width &&
    			y >= s.originY && y <= s.originY + s.height) {
        	int px = x - s.originX;
        	int py = y - s.originY; 
        	s.pointerHeld = true;
        	s.pointerDown = false;
        	s.touchX = px;
        	s.touchY = py;
    	} else if(s.pointerDown) {
			s.pointerDown = false;
			s.pointerHeld = true;
		}
    }
    
    /**
     * Cuts the square w x w tile number row from a vertical strip as wide as the tile. Example: a
     * 32 px strip with row 3 copies y 96 to 127. getRGB throws IllegalArgumentException if the
     * strip is shorter than w * (row + 1).
     */
    public static Image cropRow(Image src, int row) { // image strip tiling helper 
    	int w = src.getWidth();
    	int[] data = new int[w*w];
    	src.getRGB(data, 0, w, 0, w*row, w, w);
    	return Image.createRGBImage(data, w, w, true);
    }
    
    /**
     * Rotates by inverse mapping: each output pixel samples the source point rotated about the
     * centre. Coordinates off the source are clamped to the nearest edge pixel, so the corners
     * repeat edge colours. With destFilled, the result is drawn at (x - w/2, y - w/2) and null is
     * returned; otherwise a new image is returned.
     */
    public static Image rotateImage(Image src, int d, Graphics dstG, 
    		int x, int y, boolean destFilled) {
        int w = src.getWidth(); 
        int h = src.getHeight(); 

        int[] srcBuffer = new int[w * h]; 
        src.getRGB(srcBuffer, 0, w, 0, 0, w, h);
        int[] dstBuffer = new int[w * h]; 
        
        float sine = MathUtil.sin(d);
        float cosine = MathUtil.cos(d);

        // Rotation uses 8-bit fixed point. MathUtil returns sine and cosine scaled by 1024, so
        // 1024 becomes 256.
        int x0 = (int) (cosine * 256) >> 10;
        int y0 = (int) (sine * 256) >> 10;
        int yy = -(h >> 1);

        for (int j = 0; j < h; j++) {
            int offset = j * w;
            // Row start in 8-bit fixed point. Example: sine 0 and cosine 1024 give x0 256 and y0
            // 0, so x1 = 0 and y1 = j * 256, an unrotated copy.
            int x1 = yy * y0 - (w >> 1) * x0 + (w >> 1 << 8);
            int y1 = yy * x0 + (w >> 1) * y0 + (h >> 1 << 8);
            for (int i = 0; i < w; i++) {
                int x2 = x1 >> 8;
                if (x2 < 0) x2 = 0;
                int y2 = y1 >> 8;
                if (y2 < 0) y2 = 0;
                if (x2 > w - 1) x2 = w - 1;
                if (y2 > h - 1) y2 = h - 1;
                dstBuffer[offset++] = srcBuffer[x2 + y2 * w];
                x1 += x0;
                y1 -= y0;
            }
            yy += 1;
        }
        if (destFilled) {
        	dstG.drawRGB(dstBuffer, 0, w, x - (w / 2), y - (w / 2), w, h, true);
        	return null;
        }
        return Image.createRGBImage(dstBuffer, w, h, true);
    }
    
    /**
     * Frame loop ends after the current frame. Each pane that has a mapLayer calls its dataStore's
     * sendReady.
     */
    public final void stop() {
    	running = false;
    	for (int p = 0; p < panes.length; p++) {
    		GameScreen s = panes[p];
    		if(s.mapLayer != null) {
    			s.dataStore.sendReady();
    		}
    	}
    }
}
