import com.hellomoto.fullscreen.FullCn;
import com.nokia.mid.ui.DirectGraphics;
import com.nokia.mid.ui.DirectUtils;
import java.io.InputStream;
import java.util.Calendar;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

public abstract class GameScreen extends FullCn 
{   
	public static boolean stateFlag;
	public int keyStates[] = {-1,-1,-1,-1,-1} ;
	public Font smallFont = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
	public static int[] flags = new int[118]; 
	public int[] progressBits; //按位记录的进度标记
	public int[] savedValues;
	public static final String[] labelTexts = new String[124]; 
	public static final String[] labels = new String[36];
	public static int[] actorAnims; //143表示该位置没有角色
	public static int[] actorParams;
	public static int[] damageKind; //当前动作
	public static int[] timers; //动作计数器
	public static int[] actorFlags;
	public static int[] baseFrames;
	public static int[] actorFrames;
	public static int[] actorExtras;
	public static int[] jumpOffsets;
	public static int[] hitPoints;
	public static int roundIndex;
	public static int[][] layoutTable;
	public static int[] actorTargets;
	public static int[] actorStates;
	public static int[] dropItems;
	public static int[] actorCounters;
	public static int centerX;
	public static int centerY;  
	public static int frameDelay;
	public static int screenState; //状态控制器  
	public static int scrollX;
	public static int scrollY;
	public static int modeIndex;
	public static int stageIndex;
	public static int comboCount;
	public static int bonusTimer;
	public static int alertTimer;
	public static int waveIndex;
	public static int menuIndex;
	public static int[] itemCounts; //收集品数量
	public static int bonusFlag;
	public static int[] clock; //时、分、秒
	public static int actorIndex;
	public static int scrollSpeed;
	public static int loopIndex;
	public static int curType;
	public static int barHeight;
	public static int moveDelta;
	public static int retryCount;
	public static Image[] uiImages;
	public static Image[] listImages;
	public static Image[] enemyImages;
	public static Image[] bgImages;
	public static Image[] effects;
	public static Image[] aboutImages;
	public static Image[] frameImages;
	public static Image[] effectImages;
	public static Image[] doors;
	public static Image[] backgroundImages;
	public static Image[] actorImages;
	public static Image[] altImages;
	public static int[][] cursorCoords;
	public static int[] aboutWidths;
	public static int[][] digitOffsets;
	public static int[] digitWidths;
	public static int[][] animTable;
	public static int[] animWidths;
	public static int[][] cursorOffsets;
	public static int[] cursorWidths;
	public static int[][] dialogTable;
	public static int[] dialogIndex;
	public static int[][] anchorTable;
	public static int[] messageOffsets;
	public static int[][] bgOffsets;
	public static int[] bgWidths;
	public static int[][] clipRects;
	public static int[] clipSizes;
	public static int[] clipStarts;
	public static int[][] bulletOffsets;
	public static int[] bulletWidths;
	public static int[][] colliders;
	public static int[] creditOffsets;
	public static int[][] cellTable;
	public static int[] cellCounts;
	public static int[] cellFlags;
	public static int[][] overlayOffsets;
	public static int[] helpOffsets;
	public static int[] helpLengths;
	public Image backImage;
	public Graphics graphics;
	public static int[] cursorXs;
	public static final Font titleFont; //时钟提示字体
	public static final Font hudFont; //快写提示字体
	public String[] str_curMsg;  
	public String currentText;
	public String[] messageLines;
	public RecordStore recordStore;
	public static int recordIndex;
	public static boolean loaded;
	public byte[][] audioBytes;
	public DirectGraphics directGraphics;
	public static boolean fullscreenFlag;
	public static int dragX; //画面跳动值
	public static int dragStartY; //画面跳动值
	public static final int[] palette; //调色板 
	public Calendar calendar;
	public static final String[] helpTexts;
	
	public void wrapText()
	{	
		flags[5] = 0; 
		int length = textLength(currentText);
		flags[4] = 0;
		int count = 0;
		flags[4] = 0;
		//先清空全部25行
		while (flags[4] < 25)
		{
			layoutLine(str_curMsg[flags[4]], flags[9] + 2);
			str_curMsg[flags[4]] = "";   
			flags[4]++; 
		}
		flags[4] = 0;
		//每行最多flags[9]个字符，遇到"#n"强制换行
		while ((flags[4] < 25) && (count < length))
		{    		  
			layoutLine(str_curMsg[flags[4]], flags[9] + 2);
			str_curMsg[flags[4]] = "";  
			// A line holds at most flags[9] characters, and the last line is shortened to what
			// remains of the text.
			int charsLeft = flags[9];
			int wideCount = 0;
			if (count + charsLeft > length)
				charsLeft = length - count;    	
			curType = 0;
			for (int ii = count; ii < count + charsLeft; ii++)
			{
				char cV = safeCharAt(currentText, ii);
				str_curMsg[flags[4]] = (new StringBuffer().append(" ").append(str_curMsg[flags[4]])).append(cV).toString();
				if ((cV & 0x80) == 1)
					wideCount = (wideCount + 1) % 2;
				else if (cV == '#' && safeCharAt(currentText, ii + 1) == 'n')
				{
					charsLeft = ii - count + 1;	        	   
					count = count + 2;
					curType = -1;
				}
			}           
			str_curMsg[flags[4]] = str_curMsg[flags[4]].trim();
			int used = charsLeft - wideCount;
			str_curMsg[flags[4]] = str_curMsg[flags[4]].substring(0, (used + curType <= str_curMsg[flags[4]].length()) ? used + curType : str_curMsg[flags[4]].length());
			str_curMsg[flags[4]] = (new StringBuffer().append(" ").append(str_curMsg[flags[4]])).append('\0').toString();
			str_curMsg[flags[4]] = str_curMsg[flags[4]].trim();
			//记录最大行宽
			if (flags[5] < used)
			{  
				flags[5] = used;          
			}    
			count = count + used;
			flags[4]++;
		}
	}
	
	public void updateGameState ()
	{  
		frameDelay = 10;
		// Once the countdown has expired, state 9 always moves to 46. Otherwise the game returns
		// to state 5 only when the 7/8 timers have run out, or flags[76] is 1.
		if (flags[56] < 0)
		{ 
			if (screenState == 9)
			{
				screenState = 46;
				setupViewport();
				drawGround();
				return;
			} 
			if ((flags[69] <= 0 && flags[68] <= 0 && screenState == 8) || (flags[76] == 1) || (flags[69] <= 0 && flags[68] <= 0 && screenState == 7))
			{     		    		
				pauseInput();
				setVolume(3);
				drawGround();
				setupViewport();
				screenState = 5; 		    					           
				resetState2();
			} 
			return;
		}
		decrementCounter();
	}

	public void decrementCounter() {
		// Stops at -1, which is the value updateGameState treats as expired.
		if (flags[56] >= 0) {
			flags[56]--;
		}
	}	   

	public void drawClock ()
	{  
		drawBlinds();
		flags[31] = flags[31] + 3;
		if (screenState != 7)
		{
			if (flags[68] <= 0)
			{   
				// Seconds carry into minutes at 60 and minutes into the first field, which stops
				// at 59 instead of wrapping.
				clock[2] = clock[2] + 1;
				if (clock[2] > 59) 
				{  
					clock[2] = 0; 
					clock[1] = clock[1] + 1;
					if (clock[1] > 59)
					{ 
						clock[1] = 0;
						clock[0] = clock[0] + 1; 
						if (clock[0] > 59)
							clock[0] = 59;
					} 
				} 
				// Resetting to 4 and then counting down means the clock advances once every 5
				// calls. flags[69] drops by one on each advance, and a sound plays while it is
				// below 3.
				flags[68] = 4; 
				if (flags[69] < 3)
				{
					playEffect(2);
				}
				flags[69] = flags[69] - 1;
			}
			else
				flags[68] = flags[68] - 1;
	   
			if (flags[68] != 0)
			{
				setVolume(3);
			}
			else
				setVolume(4);
			barHeight = 0;
			//显示时、分、秒各两位数字
			for (loopIndex = 0; loopIndex < 3; loopIndex++)
			{
				curType = clock[loopIndex];
				// Digit glyphs are uiImages 91..100 for 0..9, so 47 draws images 95 and 98. Each
				// field is 36 pixels apart, and image 101 is the separator drawn between fields.
				drawFrameImage(centerX - 8 - 36 + loopIndex * 36, centerY, uiImages, 91 + curType / 10, barHeight, 0, 0, 0); 
				drawFrameImage(centerX + 5 - 36 + loopIndex * 36, centerY, uiImages, 91 + curType % 10, barHeight, 0, 0, 0);
			} 
			setVolume(4); 
			drawImage(centerX - 16, centerY, uiImages, 101);
			drawImage(centerX - 16 + 36, centerY, uiImages, 101);
		}
		else
		{  
			if (flags[69] == 3)
			{  
				if (flags[68] == 4)
					playEffect(3); 
				setVolume(4 + flags[68] / 2);
			}
			else if (flags[69] == 0)
				setVolume(6 - ((flags[68] - 1) / 2));        	     
			else
				setVolume(3);
		
			setTextStyle(hudFont, 0, 4, 1);
			drawTextAt(centerX, centerY - 7, currentText);
			if (flags[68] <= 0)
			{
				// In this state the countdown restarts at 5, so flags[69] drops once every 6
				// calls.
				flags[68] = 5;
				flags[69] = flags[69] - 1;
			}
			else
				flags[68] = flags[68] - 1;
		}
		onSuspend();   
	}

	public void updateAnimation ()
	{
		if (flags[30] > 0)
			flags[30]--;
		
		// flags[30] counts down. At 30 the player starts the dying action, and at 2 dialog 42
		// opens.
		if (flags[30] == 30)
		{
			damageKind[0] = 23;
			timers[0] = 10;
		}	
		else if (flags[30] == 2)
		{
			flags[44] = 42;
			setupDialog(); 			
		}
		
		if (randomRange(0, 4) == 0)
			curType = 0;  
		else
			curType = 1;
		
		if (bonusFlag != (curType))
		{
			bonusFlag = (curType);
		}
		
		//画面随机抖动
		scrollX = flags[17] + randomRange(-10, 11);
		scrollY = flags[18] + randomRange(-2, 3);			   
	}
	 
	//声音开启时，只播放优先级不低于当前音效的音效
	public void playEffect (int arg)
	{
		// Plays only when sound is on and either nothing is flagged as playing or the new effect's
		// priority byte is less than or equal to the current one's. The second byte table gives a
		// value that is scaled by 100 for setVerticalDir.
		if (flags[88] == 1 && (flags[107] == 0 || safeByteAt(aniData[0], arg) <= safeByteAt(aniData[0], flags[106])))
		{
			flags[106] = arg;
			flags[107] = 1;
			playSound(arg);
			setVerticalDir(safeByteAt(aniData[1], arg) * 100, 0);
		}
	}

	public void resetState2()
	{
		// Clears the playing flag, so the next playEffect call always passes the priority check.
		flags[106] = 2;
		flags[107] = 0;
		resetWindow();
	}  

	//两点距离的近似值
	public int combineScores(int p, int q)
	{
		int absP = absolute(p);
		int absQ = absolute(q);
		int c = minOf(absP, absQ);
		// Cheap approximation of sqrt(p*p + q*q) using only shifts: |p| + |q| minus about 5/8 of
		// the smaller one. For (10, 10) it gives 20 - 5 - 2 + 1 = 14, against a true 14.14. For
		// (3, 4) it gives 7 - 1 = 6, against 5, because the shifts round down on small values.
		return (absP + absQ - (c >> 1) - (c >> 2) + (c >> 3));
	}

	public void refreshLayers()
	{
		drawBackLayer();
		drawActors();
		drawFrontLayer();
	}

	public void refreshWithOverlay()
	{
		drawBackground();
		drawBackLayer();
		drawActors();
		drawFrontLayer();
		if (flags[87] == 1)
		{
			drawOverlay();
		}
	}

	public void updateActors()
	{
		try
		{
			updatePlayer();
			// Slots 1..5 are the other actors, and slot 143 marks an empty slot. An action whose
			// timer has gone negative is replaced before it is dispatched.
			for (actorIndex = 1; actorIndex < 6; actorIndex++)
			{
				if (actorAnims[actorIndex] != 143)
				{
					if (timers[actorIndex] < 0)
					{
						nextActorAction();
					}
					switch (damageKind[actorIndex])
					{
						case 1:
							actorIdle();
							break;
						case 4:
							actorWalk();
							break;
						case 29:
						case 30:
						case 31:
						case 32:
						case 33:
						case 34:
						case 35:
						case 36:
						case 37:
						case 38:
						case 39:
						case 40:
						case 47:
						case 48:
						case 49:
						case 50:
						case 59:
						case 60:
							actorAttack();
							break;
						case 41:
							actorCharge();
							break;
						case 42:
							actorShoot();
							break;
						case 43:
							actorJump();
							break;
						case 44:
							actorFly();
							break;
						case 45:
							actorSpin();
							break;
						case 46:
							actorSummon();
							break;
						case 51:
							actorGuard();
							break;
						case 52:
							actorDash();
							break;
						case 53:
							actorThrow();
							break;
						case 54:
							actorRoar();
							break;
						case 61:
							moveActor(0, 0);
							break;
						default:
							break;
					}
				}
			}
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer()).append("compute:").append(e).toString());
		}
	}

	public void updatePlayer()
	{
		actorIndex = 0;
		// A finished action hands over to walking for 5 frames if it was a run, and to idling for
		// 8 frames otherwise.
		if (timers[0] < 0)
		{
			if (damageKind[0] == 5)
			{
				damageKind[0] = 4;
				timers[0] = 5;
			}
			else
			{
				damageKind[0] = 1;
				timers[0] = 8;
			}
			if (screenState == 5)
			{
				screenState = 4;
				// Progress for this key is recorded only the first time its bit is set. The
				// combined value 808 is recorded every time.
				if (getFlag(progressBits, flags[98]) == 0 || flags[111] * 100 + flags[91] == 808)
				{
					recordProgress(800, flags[111] * 100 + flags[91], 0);
				}
				setFlag(progressBits, flags[98], 1);
			}
			else if (screenState == 6)
			{
				exitStage();
			}
		}
		switch (damageKind[0])
		{
			case 1:
				actorIdle();
				applyInput();
				return;
			case 2:
				timers[0]--;
				break;
			case 3:
			case 4:
				actorWalk();
				applyInput();
				return;
			case 5:
				playerRun();
				applyInput();
				return;
			case 6:
				playerPunch();
				return;
			case 7:
				playerKick();
				return;
			case 8:
				playerSlash();
				return;
			case 9:
				playerCombo();
				return;
			case 10:
				playerSpecial();
				return;
			case 11:
				playerBlock();
				return;
			case 13:
				playerRecover();
				return;
			case 15:
				baseFrames[actorIndex] = actorFrames[actorIndex] = safeByteAt(aniData[2], timers[actorIndex]);
				// The pickup happens at one frame only, when the countdown reaches 3.
				if (timers[actorIndex] == 3)
				{
					if (bonusFlag == 0)
					{
						curType = dropItems[flags[10]];
						collectItem(curType);
						flags[46] = 0;
						switch (curType)
						{
							case 30:
								flags[72] = 0;
								collectItem(19);
								break;
							case 36:
								flags[117] = 0;
								break;
							case 72:
								// Collectible counts are capped at 99, and itemCounts[3] at 10.
								itemCounts[0] += 13;
								if (itemCounts[0] > 99)
								{
									itemCounts[0] = 99;
								}
								break;
							case 116:
							case 117:
							case 118:
								// Items 116..118 map to itemCounts[0..2].
								barHeight = curType - 116;
								itemCounts[barHeight] += randomRange(4, 10 + flags[111]);
								if (itemCounts[barHeight] > 99)
								{
									itemCounts[barHeight] = 99;
								}
								// If the item just collected is the one selected in flags[114]
								// (values 3..5), its two-digit display glyphs are refreshed. A
								// count of 47 gives 36 and 39.
								if (flags[114] - 3 == barHeight)
								{
									flags[57] = 32 + itemCounts[barHeight] / 10;
									flags[58] = 32 + itemCounts[barHeight] % 10;
								}
								break;
							case 119:
								itemCounts[3]++;
								if (itemCounts[3] > 10)
								{
									itemCounts[3] = 10;
								}
								break;
							default:
								break;
						}
						screenState = 34;
					}
					else
					{
						flags[44] = 76;
						screenState = 26;
						setupDialog();
					}
				}
				timers[actorIndex]--;
				return;
			case 16:
				playerThrow();
				return;
			case 17:
				playerUppercut();
				return;
			case 18:
				playerSweep();
				return;
			case 19:
				baseFrames[0] = actorFrames[0] = 19;
				moveDelta = decodeOffset(safeByteAt(aniData[64], timers[0]));
				moveActor(0, moveDelta);
				timers[0]--;
				if (timers[0] < 0 && hitPoints[0] < 0)
				{
					damageKind[0] = 23;
					timers[0] = 10;
					return;
				}
				break;
			case 22:
				jumpOffsets[0] = decodeOffset(safeByteAt(aniData[66], timers[0]));
				baseFrames[0] = actorFrames[0] = 21;
				if (flags[114] == 5 || flags[114] == 4)
				{
					actorFrames[0] = 40;
				}
				timers[0]--;
				// When the knock-back ends, negative hit points lead to dying for 10 frames, and
				// anything else leads to recovering for 1 frame.
				if (timers[0] < 0)
				{
					if (hitPoints[0] < 0)
					{
						damageKind[0] = 23;
						timers[0] = 10;
						return;
					}
					damageKind[0] = 13;
					timers[0] = 1;
					return;
				}
				break;
			case 23:
				playerDie();
				return;
			case 24:
				playerDead();
				return;
			case 26:
				hitPoints[0]--;
				actorFrames[0] = baseFrames[0];
				if (flags[114] == 5 || flags[114] == 4)
				{
					actorFrames[0] += 19;
				}
				moveDelta = safeByteAt(aniData[65], timers[0]);
				moveActor(moveDelta, 0);
				jumpOffsets[0] = 0;
				timers[0]--;
				if (timers[0] < 0 && hitPoints[0] < 0)
				{
					damageKind[0] = 23;
					timers[0] = 10;
					return;
				}
				break;
			case 27:
				if (screenState != 4)
				{
					timers[actorIndex]--;
					return;
				}
				break;
			default:
				break;
		}
	}

	//资源文件中每张图片前有5位数字表示长度，先跳过skipCount张
	public void loadImages(String path, Image[] images, int start, int end, int skipCount)
	{
		byte[] sizeBytes = new byte[5];
		try
		{
			InputStream in = getClass().getResourceAsStream(path);
			for (int n = 0; n < skipCount; n++)
			{
				for (int k = 0; k < sizeBytes.length; k++)
				{
					// Each entry begins with a 5-character ASCII decimal length, for example
					// "01234", followed by that many image bytes. At end of stream read() gives
					// -1, parseInt then throws, and the catch below ends loading silently.
					sizeBytes[k] = (byte) in.read();
				}
				in.skip(Integer.parseInt(new String(sizeBytes)));
			}
			int remaining = end;
			int index = start;
			// Loads end - skipCount images into consecutive slots starting at start. With start 0,
			// end 10 and skipCount 3, the first 3 entries are skipped and 7 images go into slots
			// 0..6.
			while (remaining > skipCount)
			{
				for (int k = 0; k < sizeBytes.length; k++)
				{
					sizeBytes[k] = (byte) in.read();
				}
				int size = Integer.parseInt(new String(sizeBytes));
				byte[] data = new byte[size];
				for (int k = 0; k < size; k++)
				{
					data[k] = (byte) in.read();
				}
				images[index] = Image.createImage(data, 0, size);
				// Forces a collection and a short pause on every slot index divisible by 5, to
				// limit heap growth while decoding many images in a row.
				if (index % 5 == 0)
				{
					Runtime.getRuntime().gc();
					delay(30);
				}
				remaining--;
				index++;
			}
			// Any failure skips the close and leaves later slots as they were. Callers get no
			// signal that loading stopped early.
			in.close();
		}
		catch (Exception e)
		{
		}
	}

	public void delay(int ms)
	{
		try
		{
			Thread.sleep(ms);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public char safeCharAt(String s, int index)
	{
		try
		{
			// A null string or an out-of-range index yields '\0' instead of throwing.
			if (index >= 0 && s != null && index < s.length())
			{
				return s.charAt(index);
			}
			return '\0';
		}
		catch (Exception e)
		{
			System.out.println((new StringBuffer()).append("getchar:").append(e).toString());
			return '\0';
		}
	}

	public byte safeByteAt(byte[] data, int index)
	{
		// A negative index gives -1. An index past the end still throws.
		if (index < 0)
		{
			return -1;
		}
		return data[index];
	}
	  
	public void  setClipRect(int x,int y,int height,int weight )
	{
		// The last two arguments are the inclusive right and bottom edges, not a size. (10, 20,
		// 29, 39) gives a 20x20 clip.
		graphics.setClip(x,y,height-x+1,weight-y+1);
	}
   
	public void drawImage(int x, int y,Image[] images,int idx) 
	{		  
		try{
			Image  src = null;
			// Each image array has its own anchor table, and the anchor is subtracted so that (x,
			// y) marks the anchor point. Arrays not listed in this chain draw nothing.
			if (images == aboutImages)
			{
				if(idx>2&&idx<9)
				{
					src = aboutImages[idx];						 
					x = x-cursorCoords[idx][0];
					y = y-cursorCoords[idx][1];  
					// These two about-screen images sit a further 10 pixels to the left.
					if(idx == 4||idx == 8)
					{
						x=x-10;
					}
				}
				else
				{
					x = x-cursorCoords[idx][0];
					y = y-cursorCoords[idx][1];  
					src = aboutImages[idx];				
				}
			}
			else if (images == uiImages)
			{
				x = x-digitOffsets[idx][0];
				y = y-digitOffsets[idx][1];
				src = uiImages[idx];
			}
			else if(images == backgroundImages)
			{
				// Background images above index 97 are never drawn.
				if(idx>97)
					return;
				x = x-animTable[idx][0];
				y = y-animTable[idx][1]; 
				src = backgroundImages[idx];
			}
			else if (images == actorImages)
			{
				x = x-cursorOffsets[idx][0];
				y = y-cursorOffsets[idx][1];
				src = actorImages[idx];
			}
			else if (images == listImages)
			{
				x = x-dialogTable[idx][0];
				y = y-dialogTable[idx][1];	 
				src = listImages[idx];
			}
			else if (images == enemyImages)
			{
				x = x-anchorTable[idx][0];
				y = y-anchorTable[idx][1]; 				
				src = enemyImages[idx];
			}
			else if (images == bgImages)
			{
				x = x-bgOffsets[idx][0];
				y = y-bgOffsets[idx][1]; 				
				src = bgImages[idx];
			}		
			else if (images == effects)
			{
				x = x-clipRects[idx][0];
				y = y-clipRects[idx][1];  			
				src = effects[idx];
			}
			else if (images == frameImages)
			{
				x = x-bulletOffsets[idx][0];
				y = y-bulletOffsets[idx][1];  			
				src = frameImages[idx];
			}
			else if (images == effectImages)
			{
				x = x-colliders[idx][0];
				y = y-colliders[idx][1];  			
				src = effectImages[idx];
			}	
			else if (images == doors)
			{
				x = x-cellTable[idx][0];
				y = y-cellTable[idx][1];  			
				src = doors[idx];
			}		
			else if (images == altImages)
			{
				x = x-overlayOffsets[idx][0];
				y = y-overlayOffsets[idx][1];  			
				src = altImages[idx];
			}
			if(src!=null)    
				graphics.drawImage(src, x , y , 0);
		}
		catch(Exception e)
		{
			System.out.println((new StringBuffer()).append("error in copyimage :").append(e).toString());
		}
	}

	//direction: 0正常 1水平翻转 2垂直翻转 3旋转180度
	public void drawImageDirected(int x, int y,Image[] images,int idx,int direction) 
	{		  
		try{
			Image src = null;
			if (images == aboutImages)
			{
				if(direction==1)
					x=x-cursorCoords[idx][0]-aboutWidths[idx]+2*cursorCoords[idx][0];
				else
					x=x-cursorCoords[idx][0]; 
		         
				y = y-cursorCoords[idx][1];  
				src = aboutImages[idx];		
			}
			else if (images == uiImages)
			{
				if(direction==1)
					x=x-digitOffsets[idx][0]-digitWidths[idx]+2*digitOffsets[idx][0];
				else
					x=x-digitOffsets[idx][0]; 
			 
				y = y-digitOffsets[idx][1];  
				src = uiImages[idx]; 			 
			}
			else if (images == backgroundImages)
			{
				if(direction==1)
					x=x-animTable[idx][0]-animWidths[idx]+2*animTable[idx][0];
				else
					x=x-animTable[idx][0]; 
			 
				y = y-animTable[idx][1];  
				src = backgroundImages[idx];   			
			}		 
			else if (images == actorImages)
			{
				if(direction==1)
					x=x-cursorOffsets[idx][0]-cursorWidths[idx]+2*cursorOffsets[idx][0];           
				else
					x=x-cursorOffsets[idx][0]; 
			  
				y = y-cursorOffsets[idx][1];
				src = actorImages[idx];
			}					
			else if (images == listImages)
			{
				if(direction==1)
					x=x-dialogTable[idx][0]-dialogIndex[idx]+2*dialogTable[idx][0];           
				else
					x=x-dialogTable[idx][0]; 
		     
				y = y-dialogTable[idx][1];
				src = listImages[idx];			
			}
			else if (images == enemyImages)
			{
				if(direction==1)
					x=x-anchorTable[idx][0]-messageOffsets[idx]+2*anchorTable[idx][0];
				else
					x=x-anchorTable[idx][0]; 
			 
				y = y-anchorTable[idx][1];  
				src = enemyImages[idx];         
			}
			else if (images == bgImages)
			{
				if(direction==1)
					x=x-bgOffsets[idx][0]-bgWidths[idx]+2*bgOffsets[idx][0];
				else
					x=x-bgOffsets[idx][0]; 
			 
				y = y-bgOffsets[idx][1];  
				src = bgImages[idx];		
			}
			else if (images == effects)
			{
				if(direction==1)
					x=x-clipRects[idx][0]-clipSizes[idx]+2*clipRects[idx][0];
				else
					x=x-clipRects[idx][0]; 
			 
				y = y-clipRects[idx][1];  
				src = effects[idx];
			}
			else if (images == frameImages)
			{
				if(direction==1)
					x=x-bulletOffsets[idx][0]-bulletWidths[idx]+2*bulletOffsets[idx][0];
				else
					x=x-bulletOffsets[idx][0]; 
			 
				y = y-bulletOffsets[idx][1];  
				src = frameImages[idx];
			}
			else if (images == effectImages)
			{
				if(direction==1)
					x=x-colliders[idx][0]-creditOffsets[idx]+2*colliders[idx][0];
				else
					x=x-colliders[idx][0]; 
			 
				y = y-colliders[idx][1];  
				src = effectImages[idx];
			}	
			else if (images == doors)
			{
				if(direction==1)
					x=x-cellTable[idx][0]-cellCounts[idx]+2*cellTable[idx][0];
				else
					x=x-cellTable[idx][0]; 
			 
				y = y-cellTable[idx][1];  
				src = doors[idx];
			}
			else if (images == altImages)
			{
				if(direction==1)
					x=x-overlayOffsets[idx][0]-helpOffsets[idx]+2*overlayOffsets[idx][0];
				else
					x=x-overlayOffsets[idx][0]; 
			 
				y = y-overlayOffsets[idx][1];  
				src = altImages[idx];
			}
		
			if(src!=null)
			{
				directGraphics = DirectUtils.getDirectGraphics(graphics);
				// Only directions 0 to 3 draw anything. Directions 1, 2 and 3 go through the Nokia
				// DirectGraphics API, and 0 uses the standard call with TOP|LEFT (20).
				if(direction==1)
				{
					directGraphics.drawImage(src, x, y, 0, DirectGraphics.FLIP_HORIZONTAL);
				}
				else if(direction==2)
				{
					directGraphics.drawImage(src, x, y, 0, DirectGraphics.FLIP_VERTICAL);
				}
				else if(direction==3)
				{
					directGraphics.drawImage(src, x, y, 0, DirectGraphics.ROTATE_180);
				}
				else if(direction==0)
				{
					graphics.drawImage(src, x, y,20);
				}
			}
		}
		catch(Exception e)
		{  			
			System.out.println((new StringBuffer()).append("copyimagedir:").append(e).toString());
		}
	}

	public void  fillRectangle(int x,int y,int width,int height)
	{
		// Unlike setClipRect, the right and bottom edges here are exclusive. (10, 20, 30, 40)
		// fills 20x20.
		graphics.fillRect(x,y,width-x,height-y);
	}

	public void setSoundMode(int offset,int dx)
	{	
		fullscreenFlag=false;
		dragX=offset;
		// A dx of 0 gives +1 and any other value gives -1.
		if(dx==0)
			dragStartY=1;
		else
			dragStartY=-1;
	}    
}
