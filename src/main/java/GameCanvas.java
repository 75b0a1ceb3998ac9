/*
 * Runs a MIDP game on one worker thread: run() calls updateGame about every 30 ms, then repaints
 * and waits for the paint to finish. Both updateGame and keyPressed switch on the shared
 * screenState and read and write the shared flags, options, actions and timers arrays. Both are
 * synchronized on the canvas, so a key press never interleaves with a tick. Startup first steps
 * loadStage one chunk per tick in state 2 while paintLoadingScreen draws a progress bar and
 * finally moves to state 76. Entering play in state 5 or 6 before the sprite packs are loaded
 * diverts to state 83, which loads one pack per tick and returns to state 5. Each tick ends by
 * checking two interval timers, the event timer and the AI timer.
 */
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.media.Player;
import javax.microedition.media.PlayerListener;
import javax.microedition.midlet.MIDlet;

// 游戏画面类
public class GameCanvas extends GameScreen implements
        Runnable, // 实现线程类
        PlayerListener {

    /**
     * Loop thread created by startThread. No code here sets it back to null, so at most one loop
     * is ever started per canvas.
     */
    private Thread gameThread;

    /**
     * Starts the game loop. A second call is ignored while gameThread is non-null, so the loop
     * cannot run twice.
     */
    public void startThread() {
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
    /**
     * Becomes true when run starts and on every key press. paintAssetLoading draws its text and
     * bar only once it is true.
     */
    private boolean running = false; // 运行状态
    /**
     * Step counter for the startup load. runLoadStage advances it once per tick in state 2, and
     * paintLoadingScreen turns it into the bar width and ends the phase when it passes 10.
     */
    private static int loadStage = 0;

    /** 设备容器接口 */
    public static MIDlet midlet;

    private int tickCount = 0;
    public static int loadTick = 0;

    public static boolean paused = false;
    // 下面几个变量用于控制刷新频率
    public static boolean frameTimerArmed = true;
    /**
     * Same arm-and-stamp switch as frameTimerArmed, but for aiStartTime and aiInterval.
     */
    public static boolean aiTimerArmed = true;
    /**
     * Stamped by markFrameStart at the top of each loop pass. run() waits until 30 ms have passed
     * since this value.
     */
    public long frameStartTime; // FPS 帧刷新频率开始时间
    public long actionStartTime; // 事件计时开始时间
    public long aiStartTime; // AI计时开始时间
    /**
     * Set on every tick while eventTimerOff is false, and cleared on the tick where eventInterval
     * has elapsed.
     */
    public static boolean actionPending = false;
    public Runtime runtime = Runtime.getRuntime();// Java虚拟机的运行时环境
    public int initialCount = 3;
    /**
     * Loaded in the constructor and drawn centred on the startup screen while non-null. State 73
     * drops the reference, after which paintLoadingScreen skips it.
     */
    Image logoImage;

    /**
     * 构造函数
     *
     * @param midlet
     *            设备容器
     */
    public GameCanvas(Midlet midlet) {
        // The order matters. The logo and saved settings are read first, defaults go into flags,
        // initState then unpacks the settings, and only at the end is screenState set to 2. The
        // first loop tick therefore starts the staged load.
        super();
        this.midlet = midlet; // MIDlet容器

        //初始化游戏系统
        logoImage = loadImage("logo");
        // Saved settings are read into saveBuffer before initState unpacks them into flags.
        loadSettings();
        // These defaults are written before initState runs, so any values unpackSettings stores in
        // flags[88] and flags[90] replace them. Settings menus 61 and 82 later toggle both entries
        // between 0 and 1.
        flags[88] = 1;
        flags[90] = 1;
        // Anchor point used by the state 60 ending text and by the image drawn when loading
        // finishes. At 88, centerX / 2 - 40 in state 60 gives x = 4.
        centerX = 88;
        centerY = 104;
        initState();
        setFont(smallFont);
        setSoundMode(dragX, 0);
        // State 2 makes updateGame call runLoadStage each tick and makes paint draw
        // paintLoadingScreen.
        screenState = 2;
    }

    /**
     * Must run after loadSettings, because unpackSettings copies from the buffer that loadSettings
     * filled. onIdle then receives clockDigits[2] as restored by that unpack.
     */
    private void initState() {
        unpackSettings();
        onIdle(clockDigits[2]);
    }

    /**
     * 绘制启动时的读取画面
     *
     * @param g
     *            画布图形上下文
     */
    public void paintLoadingScreen(Graphics g) {
        // Clears the whole 240x320 screen to white. The logo is centred horizontally at y = 5, and
        // anchor 20 is Graphics.TOP | Graphics.LEFT.
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (logoImage != null) {
            g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 5, 20);
        }
        g.setColor(0x000000);
        g.setFont(smallFont);
        g.drawString("Loading...", (240 - smallFont.stringWidth("Loading...")) / 2, 129, 20);
        // Draws a black frame 105x12 at (35,156). The green bar below is drawn one pixel inside
        // it, from x = 36 with height 10.
        g.fillRect(35, 156, 105, 12);
        // The phase ends here in paint, not in updateGame. After runLoadStage runs step 10 the
        // counter reads 11. This block pins it at 10 so the bar stays full, switches to state 76
        // and sets up the viewport, saved state and scroll position. From then on runLoadStage is
        // no longer called.
        if (loadStage >= 11) {
            loadStage = 10;
            // In state 76 updateGame runs updateFade each tick and calls saveScore once flags[31]
            // exceeds 30. Keys 13 and 20 in this state call showResultScreen and saveScore.
            screenState = 76;
            stopAiTimer();
            setupViewport();
            onIdle(16512);
            loadState();
            setScroll(scrollScreen, scrollUsePoint, scrollPointer, scrollItem);
            drawImage(centerX + 20, centerY, aboutImages, 0);
        }
        g.setColor(0x09ac01);
        // Bar width is loadStage * 10 + 3. Stage 0 gives 3 px, stage 5 gives 53 px and stage 10
        // gives 103 px, which exactly fills the frame's inner width (36 + 103 = 139, one pixel
        // left of the frame's right edge at 140).
        g.fillRect(36, 157, loadStage * 10 + 3, 10);
    }

    /**
     * Step counter for the sprite-pack load in state 83. It is static and is never reset to 0
     * here.
     */
    private static int assetLoadStage = 0;

    public void paintAssetLoading(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        // Before running is true only the white clear is drawn.
        if (running) {
            g.setColor(0x000000);
            g.setFont(smallFont);
            g.drawString("Loading...", (240 - smallFont.stringWidth("Loading...")) / 2, 129, 20);
            g.fillRect(35, 156, 105, 12);
            // After step 11 has run the counter reads 12. It is pinned back to 11 so the bar stays
            // full, assetsReady is set, and play resumes in state 5, whose assetsReady check now
            // passes.
            if (assetLoadStage >= 12) {
                assetLoadStage = 11;
                assetsReady = true;
                screenState = 5;
            }
            g.setColor(0x09ac01);
            // Bar width is assetLoadStage * 9 + 4. Stage 0 gives 4 px, and stage 11 gives 103 px,
            // the same full inner width as the startup bar.
            g.fillRect(36, 157, assetLoadStage * 9 + 4, 10);
        }
    }

    /**
     * render always runs first. The loading states then overdraw it with their own full-screen
     * white clear. Any exception is printed and swallowed, so one failed frame does not stop later
     * paints.
     */
    public void paint(Graphics g) {
        try {
            render(g);
            switch (screenState) {
                case 2:
                    paintLoadingScreen(g);
                    break;
                case 73:
                    render(g);
                    break;
                case 83:
                    paintAssetLoading(g);
                    break;
                default:
                    render(g);
                    break;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Does one chunk of startup loading per call, so each tick stays short and the progress bar
     * can be repainted between chunks. Steps 5, 6, 8, 10 and 11 only advance the counter and give
     * the bar evenly spaced progress.
     */
    private void runLoadStage() {
        switch (loadStage) {
            case 0:
                // The 240x320 off-screen buffer must exist before any drawing method touches
                // bufferGraphics, which is why it is step 0.
                bufferImage = Image.createImage(240, 320);
                bufferGraphics = bufferImage.getGraphics();
                loadStage++;
                break;
            case 1:
                loadStrings();
                loadStage++;
                break;
            case 2:
                // The level data files are read in the same step as the first images.
                loadDataFiles();
                loadImages("imgCom2us.dat", aboutImages, 0, 9, 0);
                loadStage++;
                break;
            case 3:
                // Only some arguments of img_proto.dat are read here. Asset stage 2 reads the same
                // file again with the wider arguments 0, 126, 0.
                loadImages("img_proto.dat", uiImages, 0, 8, 0);
                loadImages("img_proto.dat", uiImages, 19, 20, 19);
                loadImages("img_proto.dat", uiImages, 55, 57, 55);
                loadImages("img_proto.dat", uiImages, 91, 102, 91);
                loadStage++;
                break;
            case 4:
                // Fills the per-sprite width, height and anchor tables from test.dat. The image
                // packs loaded later are drawn using these tables.
                loadTables();
                loadStage++;
                break;
            case 5:
                loadStage++;
                break;
            case 6:
                loadStage++;
                break;
            case 7:
                loadImages("imgBmp.dat", backgroundImages, 49, 50, 49);
                loadImages("imgBmp.dat", backgroundImages, 56, 57, 56);
                loadImages("imgBmp.dat", backgroundImages, 72, 75, 72);
                loadStage++;
                break;
            case 8:
                loadStage++;
                break;
            case 9:
                // Step 9 is the last step that loads anything. After it the counter only has to
                // pass 10 for paint to end the phase.
                loadSounds();
                loadStage++;
                break;
            case 10:
                loadStage++;
                break;
            case 11:
                loadStage++;
                break;
        }
    }

    /**
     * Loads one sprite pack per call, 12 packs in all for steps 0..11. updateGame calls it once
     * per tick in state 83, and paintAssetLoading ends the phase once the counter reaches 12. The
     * last argument triple of each call matches the record count loadTables reads for that set: 27
     * for imgDoctor, 97 for imgBmp and 42 for imgDoctor_rifle.
     */
    public void runAssetStage() {
        switch (assetLoadStage) {
            case 0:
                loadImages("imgDoctor.dat", charImages, 0, 27, 0);
                assetLoadStage++;
                break;
            case 1:
                loadImages("imgZombie.dat", zombieImages, 0, 27, 0);
                assetLoadStage++;
                break;
            case 2:
                loadImages("img_proto.dat", uiImages, 0, 126, 0);
                assetLoadStage++;
                break;
            case 3:
                loadImages("imgBmp.dat", backgroundImages, 0, 97, 0);
                assetLoadStage++;
                break;
            case 4:
                loadImages("imgDoctor_knife.dat", knifeImages, 0, 23, 0);
                assetLoadStage++;
                break;
            case 5:
                loadImages("imgBmp2.dat", actorImages, 0, 39, 0);
                assetLoadStage++;
                break;
            case 6:
                loadImages("imgDoctor_axe.dat", axeImages, 0, 24, 0);
                assetLoadStage++;
                break;
            case 7:
                loadImages("imgDoctorgun.dat", gunImages, 0, 23, 0);
                assetLoadStage++;
                break;
            case 8:
                loadImages("imgDoctor_rifle.dat", rifleImages, 0, 42, 0);
                assetLoadStage++;
                break;
            case 9:
                loadImages("imgItem.dat", itemImages, 0, 13, 0);
                assetLoadStage++;
                break;
            case 10:
                loadImages("imgCom2us.dat", aboutImages, 0, 11, 0);
                assetLoadStage++;
                break;
            case 11:
                loadImages("imgDoctor_sword.dat", swordImages, 0, 25, 0);
                assetLoadStage++;
                break;
        }
    }

    /**
     * Stamps the start of a loop pass. elapsedSinceFrame measures from this value.
     */
    public void markFrameStart() {
        frameStartTime = System.currentTimeMillis();
    }

    public long elapsedSinceFrame() {
        return System.currentTimeMillis() - frameStartTime;
    }

    /**
     * Milliseconds since any stamp. The event and AI timers use it with their own start times.
     */
    public long elapsedSince(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }

    /**
     * Each pass stamps the time, updates, repaints, and then waits in serviceRepaints until paint
     * has finished. It then yields until 30 ms have passed since the stamp, so the rate is capped
     * near 33 passes per second. A pass that already took 30 ms or more starts the next pass at
     * once.
     */
    public void run() {
        try {
            running = true;
            while (true) {
                markFrameStart();
                // updateGame catches its own exceptions, so the outer catch here mainly covers
                // repaint and serviceRepaints. Anything it catches ends the loop.
                updateGame();
                repaint();
                serviceRepaints();
                while (elapsedSinceFrame() < 30L) {
                    Thread.yield();
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 游戏内部逻辑处理方法
     */
    public synchronized void updateGame() {
        try {
            switch (runMode) {
                case 0:
                    if (!frameLocked) {
                        // lockMode 1 latches frameLocked on, so later ticks skip the per-state
                        // block until other code clears it.
                        if (lockMode == 1) {
                            frameLocked = true;
                        } else {
                            frameLocked = false;
                        }
                        delay(idleFrames);
                        // 各种计数器响应处理
                        tickParity = 1 - tickParity;
                        cursorShown++;
                        if (cursorShown > 2) {
                            cursorShown = 0;
                        }
                        cycle5++;
                        if (cycle5 > 4) {
                            cycle5 = 0;
                        }

                        // flags[116] is cleared at the start of each tick, so only code later in
                        // this tick can set it.
                        flags[116] = 0;

                        // Countdown in ticks. onStop fires once, on the tick flags[89]
                        // steps from 1 to 0. It then stays 0 and nothing more happens until it is
                        // set positive again.
                        if (flags[89] > 0) {
                            flags[89]--;
                            if (flags[89] == 0) {
                                onStop();
                            }
                        }

                        // Runs the per-tick work of the current screen. Some cases change
                        // screenState, and the new state's work starts on the next tick.
                        switch (screenState) {
                            case 1:
                                repaint();
                                break;
                            case 2:
                                runLoadStage();
                                break;
                            case 4:
                                // viewChanged asks for one refreshWithOverlay and is cleared
                                // straight after, so the refresh happens once per request.
                                if (viewChanged) {
                                    refreshWithOverlay();
                                    viewChanged = false;
                                }
                                updateCamera();
                                updateActors();
                                break;
                            case 5:
                            case 6:
                                // 资源尚未读取时先进入读取画面
                                if (!assetsReady) {
                                    screenState = 83;
                                    break;
                                }
                                // updatePlayer can move to another state, so the state is checked
                                // again before actors and onUpdate run for this tick.
                                updatePlayer();
                                if (screenState == 6 || screenState == 5) {
                                    updateActors();
                                    onUpdate();
                                }
                                // handleHide sets pendingBack when the app is hidden during asset
                                // loading. It is consumed on the first play tick after loading and
                                // opens the options menu (state 18).
                                if (pendingBack) {
                                    pendingBack = false;
                                    screenState = 18;
                                }
                                break;
                            case 7:
                            case 8:
                            case 9:
                                updateFileMenu();
                                break;
                            case 11:
                                drawHudDigits();
                                break;
                            case 12:
                                drawSlotsFour();
                                break;
                            case 13:
                                drawDigitRow();
                                break;
                            case 14:
                                // Both conditions are required. messageDone is set by the event
                                // timer when its interval elapses in state 14, and messageClosed
                                // by key 13 in state 14. Both are cleared before returning to
                                // play.
                                if (messageDone && messageClosed) {
                                    messageClosed = false;
                                    messageDone = false;
                                    stopEventTimer();
                                    backToPlay();
                                }
                                break;
                            case 15:
                            case 16:
                                drawSlotsFive();
                                break;
                            case 18:
                                // active marks that options were opened from play. States 62, 80
                                // and 81 check it to go back to options instead of the main menu.
                                active = true;
                                paintOptions();
                                break;
                            case 19:
                                // Runs once per tick. With options[64] set and flags[71] at 111,
                                // actor 1 is placed at x 137, and its path is read at table offset
                                // 137 - 126 = 11. Otherwise flags[71] counts up each tick, and the
                                // fade ends when it reaches 15.
                                if (options[64] == 1 && flags[71] == 111) {
                                    actionIds[1] = 137;
                                    timers[1] = 0;
                                    actions[1] = 61;
                                    hitPoints[1] = -1;
                                    flagBits[1] |= 1;
                                    halfWidths[1] = safeByteAt(animationData[73], actionIds[1] - 126);
                                    halfDepths[1] = safeByteAt(animationData[74], actionIds[1] - 126);
                                    animFrame[1] = 14;
                                    // Raising flags[71] to 112 means the special branch above
                                    // cannot match again on the next tick.
                                    flags[71]++;
                                    backToPlay();
                                    setColorRgb(255, 255, 255);
                                } else if (flags[71] == 15) {
                                    backToPlay();
                                    setColorRgb(255, 255, 255);
                                } else {
                                    flags[71]++;
                                    updateFade();
                                }
                                onUpdate();
                                break;
                            case 20:
                            case 21:
                            case 22:
                            case 23:
                            case 28:
                            case 29:
                            case 30:
                            case 31:
                            case 32:
                            case 33:
                            case 35:
                                updateDialog();
                                break;
                            case 24:
                                // State 24 passes through in one tick: it switches to 26 and
                                // prepares the dialog that state 26 draws.
                                screenState = 26;
                                setupDialog();
                                break;
                            case 25:
                                // 情景展开处理
                                updateAnimation();
                                // The player is updated during the scene only while timers[0] is
                                // above 0. Actors update every tick.
                                if (timers[0] > 0) {
                                    updatePlayer();
                                }
                                updateActors();
                                // With flags[30] at 0 the dialog box is drawn. Any other value
                                // runs onUpdate instead.
                                if (flags[30] == 0) {
                                    drawDialogBox2();
                                } else {
                                    onUpdate();
                                }
                                break;
                            case 26:
                                drawDialogBox2();
                                break;
                            case 27:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                                drawTextPage();
                                break;
                            case 34:
                                // State 34 passes through in one tick to 33 after drawing the
                                // header.
                                screenState = 33;
                                drawHeader();
                                break;
                            case 46:
                                updateResult();
                                break;
                            case 47:
                                drawTabs();
                                onUpdate();
                                break;
                            case 48:
                                paintPanel();
                                onUpdate();
                                break;
                            case 49:
                            case 50:
                            case 51:
                            case 52:
                            case 53:
                            case 54:
                            case 55:
                            case 62:
                            case 63:
                                paintList();
                                onUpdate();
                                break;
                            case 57:
                                updateManual();
                                break;
                            case 58:
                                updateOpening();
                                onUpdate();
                                break;
                            case 59:
                                drawTimer();
                                onUpdate();
                                break;
                            case 60:
                                // 等待后进入结束菜单
                                if (flags[30] >= 0) {
                                    flags[30]--;
                                }
                                updateFade();
                                drawEnding(endingImages, 0, 4, 1);
                                drawText(centerX, centerY, "The End");
                                // With centerX at 88 the label is drawn at x = 88 / 2 - 40 = 4, y
                                // = 188.
                                bufferGraphics.drawString(labelTexts[61], centerX / 2 - 40, 188, 0);
                                onUpdate();
                                break;
                            case 61:
                                paintSettingsMenu();
                                onUpdate();
                                break;
                            case 64:
                                paintResults();
                                break;
                            case 73:
                                // The logo is only needed on the startup screen. Dropping it here
                                // frees it once the title screen is up.
                                logoImage = null;
                                drawMainScreen();
                                break;
                            case 74:
                                updateTransition();
                                // saveScore runs on every state 74 tick where flags[56] is
                                // negative.
                                if (flags[56] < 0) {
                                    saveScore();
                                }
                                break;
                            case 75:
                                tickTransition();
                                break;
                            case 76:
                                // saveScore runs on every state 76 tick once flags[31] exceeds 30.
                                if (flags[31] > 30) {
                                    saveScore();
                                }
                                updateFade();
                                break;
                            case 77:
                                drawMenuItems();
                                break;
                            case 78:
                                drawInfoScreen();
                                break;
                            case 79:
                                paintResults();
                                break;
                            case 80:
                                paintSoundToggle();
                                drawSoftKeys();
                                onUpdate();
                                break;
                            case 81:
                                paintAbout();
                                break;
                            case 82:
                                paintSettings();
                                break;
                            case 83:
                                runAssetStage();
                                break;
                        }
                        // Reapplies the sound mode from dragX after each tick's state work. State
                        // 46 copies flags[100] into dragX.
                        setSoundMode(dragX, 0);
                    }
                    break;
            }
            // While eventTimerOff is false, every tick marks the event pending. eventTimerStop of
            // 1 turns the timer off after this tick, so it becomes a single shot.
            if (!eventTimerOff) {
                actionPending = true;
                if (eventTimerStop == 1) {
                    eventTimerOff = true;
                }
            }
            if (actionPending) {
                // messageDone is cleared on every pending tick. The state switch runs before this
                // block, so a messageDone set on the firing tick is still seen by state 14 on the
                // next tick before it can be cleared.
                messageDone = false;
                if (frameTimerArmed) {
                    actionStartTime = System.currentTimeMillis();
                    frameTimerArmed = false;
                }
                // Fires on the first tick at or past eventInterval. With eventInterval 1000 and
                // ticks about 30 ms apart, it fires between 1000 and about 1030 ms after the
                // stamp. In state 14 it advances the clock and releases the message. Elsewhere it
                // stops the effect and restores sound mode 10 when flags[76] is 1, or otherwise
                // flags[100].
                if (elapsedSince(actionStartTime) >= eventInterval) {
                    frameTimerArmed = true;
                    if (screenState == 14) {
                        updateClock();
                        messageDone = true;
                    } else {
                        stopEffect();
                        if (flags[76] == 1) {
                            setSoundMode(10, 0);
                        } else {
                            setSoundMode(flags[100], 0);
                        }
                    }
                    actionPending = false;
                }
            }
            // Same arm, stamp and fire pattern as the event timer, driven by aiInterval. When
            // flags[106] is 9 or 3 the firing plays that effect instead of running updateAi.
            if (!aiTimerOff) {
                aiPending = true;
                if (aiTimerStop == 1) {
                    aiTimerOff = true;
                }
            }

            if (aiPending) {
                // Repeats the stop check so that a stop requested while the timer is already
                // pending still turns it off.
                if (aiTimerStop == 1) {
                    aiTimerOff = true;
                }

                if (aiTimerArmed) {
                    aiStartTime = System.currentTimeMillis();
                    aiTimerArmed = false;
                }

                if (elapsedSince(aiStartTime) >= aiInterval) {
                    aiTimerArmed = true;
                    // flags[107] is zeroed on every AI firing, whichever branch runs.
                    flags[107] = 0;
                    if (flags[106] == 9 || flags[106] == 3) {
                        playEffect(flags[106]);
                        flags[107] = 0;
                    } else {
                        updateAi();
                    }
                    aiPending = false;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 按键输入处理函数 <br>
     * 注意参数代表的是键盘键码值
     *
     * @param keyCode
     *            键码值
     */
    public synchronized void keyPressed(int keyCode) {
        // 键码转换
        running = true;
        // Raw key codes are first mapped to internal codes. Keys 2, 4, 6 and 8 and codes -1, -3,
        // -4 and -2 become 18, 16, 17 and 19. -7 becomes 13, star 11, pound 12 and 0 becomes 10.
        // The per-state handlers below switch on these internal codes.
        key = keyCode;
        if (key == KEY_NUM2 || key == -1) {
            key = 18;
        } else if (key == KEY_NUM4 || key == -3) {
            key = 16;
        } else if (key == KEY_NUM6 || key == -4) {
            key = 17;
        } else if (key == KEY_NUM8 || key == -2) {
            key = 19;
        } else if (key == -7) {
            key = 13;
        } else if (key == KEY_STAR) {
            key = 11;
        } else if (key == KEY_POUND) {
            key = 12;
        } else if (key == KEY_NUM0) {
            key = 10;
        } else if ((key != KEY_NUM5 && key != -5 || screenState == 80 || screenState == 64)
                && (key != -6 || screenState == 81 || screenState == 63 || screenState == 50
                        || screenState == 52 || screenState == 54 || screenState == 55)) {
            if ((key == KEY_NUM5 || key == -5 || key == -6) && screenState == 60) {
                key = 20;
            }
        } else {
            key = 20;
        }
        if (screenState == 81 && (key == KEY_NUM5 || key == -5)) {
            key = 13;
        }
        // In state 64 the key 5 codes were not turned into 20 above, so here they become 13 and
        // act as back.
        if (screenState == 64 && (key == KEY_NUM5 || key == -5)) {
            key = 13;
        }
        // Keys 1 and 3 become codes 1 and 3, which serve as yes and no in states 21, 30 to 32, 44,
        // 55 and 78. State 13 is skipped because it maps every digit itself.
        if (screenState != 13) {
            if (key == KEY_NUM1) {
                key = 1;
            } else if (key == KEY_NUM3) {
                key = 3;
            }
        }
        /**
         * 按键处理的分散化，分别按照不同状态进行处理
         */
        switch (screenState) {
            case 4:
                // Input is ignored while the player's action is between 15 and 24. Action 27 is
                // turned into action 24 with timer 9, and the press is consumed.
                if (actions[0] > 14 && actions[0] < 25) {
                    return;
                }
                if (actions[0] == 27) {
                    actions[0] = 24;
                    timers[0] = 9;
                    return;
                }
                switch (key) {
                    case 1:
                        // Key 1 does anything only when flags[87] is 1. It then sets options[30]
                        // and sends command 802.
                        if (flags[87] == 1) {
                            options[30] = 1;
                            code = 30;
                            onCommand(802, 19, 0);
                        }
                        break;
                    case 10:
                        // Key 0 opens the item menu (state 47) only when options[22] is 1, and
                        // stores scrollScreen + scrollCursor in flags[12].
                        if (options[22] == 1) {
                            flags[12] = scrollScreen + scrollCursor;
                            screenState = 47;
                            openItemMenu();
                        }
                        break;
                    case 11:
                        // 切换到下一件持有的武器
                        flags[114]++;
                        // Slot n is held when options[69 + n] is non-zero. The search goes upward
                        // from the next slot, and running off slot 5 selects -1. From -1 the next
                        // press checks slot 0 first, so the cycle is -1, then each held slot 0 to
                        // 5 in order. For example, with only slots 1 and 4 held, pressing from 1
                        // skips 2 and 3 and stops at 4.
                        while (flags[114] != 6) {
                            if (options[flags[114] + 69] != 0) {
                                setPlayerClass();
                                return;
                            }
                            flags[114]++;
                        }
                        flags[114] = -1;
                        setPlayerClass();
                        break;
                    case 12:
                        if (options[22] == 1 || flags[87] == 1) {
                            openItemMenu();
                            screenState = 48;
                            layoutItem();
                        }
                        break;
                    case 13:
                        // The options menu opens only while hitPoints[0] is 0 or more.
                        if (hitPoints[0] >= 0) {
                            showOptions();
                        }
                        break;
                    case 14:
                        // Only when flags[76] is 1: toggles flags[87], sets all four classCounts
                        // to 49 and restores hitPoints[0] to 100.
                        if (flags[76] == 1) {
                            flags[87] = 1 - flags[87];
                            loopIndex = 0;
                            while (loopIndex < 4) {
                                classCounts[loopIndex] = 49;
                                loopIndex++;
                            }
                            hitPoints[0] = 100;
                        }
                        break;
                    case 16:
                        // A first press, or one while facing the other way, starts action 4 with
                        // timer 11 and sets both direction and facing to 1. A repeat press during
                        // action 4 with the timer above 8 switches to action 5 with timer 7. One
                        // with the timer below 5 adds 6, for example 3 becomes 9. Timers from 5 to
                        // 8 leave it as it is. Action 5 ignores further presses in the same
                        // direction.
                        flags[33] = 0;
                        if (direction[0] == 1) {
                            if (actions[0] == 5) {
                                return;
                            }
                            if (actions[0] == 4) {
                                if (timers[0] > 8) {
                                    timers[0] = 7;
                                    actions[0] = 5;
                                } else if (timers[0] < 5) {
                                    timers[0] += 6;
                                }
                                return;
                            }
                        }
                        timers[0] = 11;
                        actions[0] = 4;
                        direction[0] = 1;
                        facing[0] = direction[0];
                        break;
                    case 17:
                        // Mirror of key 16 for direction 2, with the same timer thresholds 8 and
                        // 5.
                        flags[33] = 0;
                        if (direction[0] == 2) {
                            if (actions[0] == 5) {
                                return;
                            }
                            if (actions[0] == 4) {
                                if (timers[0] > 8) {
                                    timers[0] = 7;
                                    actions[0] = 5;
                                } else if (timers[0] < 5) {
                                    timers[0] += 6;
                                }
                                return;
                            }
                        }
                        timers[0] = 11;
                        actions[0] = 4;
                        direction[0] = 2;
                        facing[0] = direction[0];
                        break;
                    case 18:
                        // Vertical moves restart action 4 with timer 5 unless the same direction
                        // is already running with the timer above 1. They change direction but not
                        // facing.
                        if (actions[0] == 4 && direction[0] == 3 && timers[0] > 1) {
                            return;
                        }
                        timers[0] = 5;
                        actions[0] = 4;
                        direction[0] = 3;
                        flags[33] = 0;
                        break;
                    case 19:
                        if (actions[0] == 4 && direction[0] == 4 && timers[0] > 1) {
                            return;
                        }
                        timers[0] = 5;
                        actions[0] = 4;
                        direction[0] = 4;
                        flags[33] = 0;
                        break;
                    case 20:
                        // 按当前武器进行攻击
                        if (checkInteractions() != 1) {
                            // flags[92] of -1 means no event item is active, so the weapon in
                            // flags[114] attacks. The melee slots 0..2 only start from actions
                            // below 14.
                            if (flags[92] == -1) {
                                switch (flags[114]) {
                                    case 0:
                                        if (actions[0] < 14) {
                                            actions[0] = 17;
                                            if (flags[101] > 0) {
                                                timers[0] = 3;
                                                return;
                                            }
                                            timers[0] = 3;
                                        }
                                        break;
                                    case 1:
                                        if (actions[0] < 14) {
                                            actions[0] = 18;
                                            timers[0] = 1;
                                        }
                                        break;
                                    case 2:
                                        if (actions[0] < 14) {
                                            actions[0] = 16;
                                            timers[0] = 4;
                                        }
                                        break;
                                    case 3:
                                        // Slots 3..5 take two presses. The first enters the aiming
                                        // action (6, 8 or 10). A press on frame 0 of that action
                                        // with flags[102] > 0 spends ammo and fires. With flags[102]
                                        // at 0, setPlayerClass is called instead.
                                        if (actions[0] == 6 && flags[102] > 0) {
                                            if (timers[0] == 0) {
                                                consumeCharge();
                                                actions[0] = 7;
                                                timers[0] = 3;
                                            }
                                        } else if (actions[0] != 7) {
                                            actions[0] = 6;
                                            if (flags[102] == 0) {
                                                setPlayerClass();
                                                timers[0] = 3;
                                            } else {
                                                timers[0] = 2;
                                            }
                                        } else if (flags[87] == 1) {
                                            actions[0] = 7;
                                            timers[0] = 3;
                                        }
                                        break;
                                    // With flags[102] above 0, a press during action 8, or during
                                    // action 9 with timers[0] at 3 or less, fires only on frame 0:
                                    // it spends a charge and sets action 9 with timer 2. Any other
                                    // press outside action 9 enters action 8, with timer 1 when
                                    // charged or with setPlayerClass and timer 6 when empty.
                                    // During action 9 with the timer above 3, or with no charge,
                                    // only flags[87] at 1 restarts action 9.
                                    case 4:
                                        if ((actions[0] != 8 && (actions[0] != 9 || timers[0] > 3))
                                                || flags[102] <= 0) {
                                            if (actions[0] != 9) {
                                                actions[0] = 8;
                                                if (flags[102] == 0) {
                                                    setPlayerClass();
                                                    timers[0] = 6;
                                                } else {
                                                    timers[0] = 1;
                                                }
                                            } else if (flags[87] == 1) {
                                                actions[0] = 9;
                                                timers[0] = 2;
                                            }
                                        } else if (timers[0] == 0) {
                                            consumeCharge();
                                            actions[0] = 9;
                                            timers[0] = 2;
                                        }
                                        break;
                                    case 5:
                                        // Slot 5 fires from action 10 on frame 0 when charged,
                                        // moving to action 11 with timer 3. A press outside
                                        // actions 10 and 11 calls setPlayerClass and does not
                                        // enter the aiming action here.
                                        if (actions[0] == 10 && flags[102] > 0) {
                                            if (timers[0] == 0) {
                                                consumeCharge();
                                                actions[0] = 11;
                                                timers[0] = 3;
                                            }
                                        } else if (actions[0] != 11) {
                                            setPlayerClass();
                                        } else if (flags[87] == 1) {
                                            actions[0] = 11;
                                            timers[0] = 3;
                                        }
                                        break;
                                }
                            } else {
                                // When flags[92] holds an event item instead of -1, fire uses the
                                // door instead of the weapon.
                                goThroughDoor();
                            }
                        }
                        break;
                }
                break;
            case 11:
                switch (key) {
                    case 13:
                        backToPlay();
                        break;
                    case 18:
                        // flags[22] is kept within flags[20]..flags[21]. Key 18 raises it and key
                        // 19 lowers it, each by one.
                        if (flags[22] < flags[21]) {
                            flags[22]++;
                        }
                        break;
                    case 19:
                        if (flags[22] > flags[20]) {
                            flags[22]--;
                        }
                        break;
                    case 20:
                        // Table 68 holds 3 entries per row. Columns 1 and 2 give the destination.
                        // For example, flags[22] = 4 reads offsets 13 and 14.
                        flags[111] = safeByteAt(animationData[68], flags[22] * 3 + 1);
                        flags[91] = safeByteAt(animationData[68], flags[22] * 3 + 2);
                        // loadLevel reads the room and position just stored in flags[111] and
                        // flags[91]. flags[97] is cleared afterwards.
                        loadLevel();
                        flags[97] = 0;
                        break;
                }
                break;
            case 12:
                switch (key) {
                    case 13:
                        backToPlay();
                        break;
                    case 16:
                        if (flags[23] > 0) {
                            flags[23]--;
                        }
                        break;
                    case 17:
                        if (flags[23] < 3) {
                            flags[23]++;
                        }
                        break;
                    case 18:
                        // Four digit wheels flags[24..27], each wrapping 9 to 0 and 0 to 9. The
                        // cursor flags[23] is clamped to 0..3.
                        flags[24 + flags[23]]++;
                        if (flags[24 + flags[23]] > 9) {
                            flags[24 + flags[23]] = 0;
                        }
                        break;
                    case 19:
                        flags[24 + flags[23]]--;
                        if (flags[24 + flags[23]] < 0) {
                            flags[24 + flags[23]] = 9;
                        }
                        break;
                    case 20:
                        // The digits form a decimal number (1,2,3,4 gives 1234) that must equal
                        // flags[29]. A mismatch only plays effect 1.
                        if (flags[24] * 1000 + flags[25] * 100 + flags[26] * 10 + flags[27]
                                != flags[29]) {
                            playEffect(1);
                            break;
                        }
                        // Packs flags[111] and flags[91] into one number, for example 1 and 1 give
                        // 101 and 10 and 12 give 1012.
                        code = flags[111] * 100 + flags[91];
                        // Code 101 (flags[111] 1, flags[91] 1) places an actor. Code 1012 starts
                        // scene 70, which awards entry 93 through the flags[48]/flags[49] pair
                        // when its last line is reached. Other codes do nothing after a correct
                        // entry.
                        if (code == 101) {
                            placeActor();
                        } else if (code == 1012) {
                            flags[44] = 70;
                            flags[48] = 1;
                            flags[49] = 93;
                            setupDialog();
                            screenState = 26;
                        }
                        break;
                }
                break;
            case 13:
                // 数字键输入
                if (keyCode == KEY_NUM1) {
                    key = 1;
                } else if (keyCode == KEY_NUM2) {
                    key = 2;
                } else if (keyCode == KEY_NUM3) {
                    key = 3;
                } else if (keyCode == KEY_NUM4) {
                    key = 4;
                } else if (keyCode == KEY_NUM5) {
                    key = 5;
                } else if (keyCode == KEY_NUM6) {
                    key = 6;
                } else if (keyCode == KEY_NUM7) {
                    key = 7;
                } else if (keyCode == KEY_NUM8) {
                    key = 8;
                } else if (keyCode == KEY_NUM9) {
                    key = 9;
                }
                // Back (13) leaves the entry screen at any point, even mid-entry.
                if (key == 13) {
                    backToPlay();
                    return;
                }
                // flags[51] counts the digits still expected. It is decremented before the store,
                // so with 7 expected the first digit lands in clockDigits[6] and the last in
                // clockDigits[0]. Every key is swallowed until the count reaches 0.
                if (flags[51] > 0) {
                    if (key >= 1 && key <= 10) {
                        flags[51]--;
                        flags[50] = key;
                        if (key == 10) {
                            flags[50] = 0;
                        }
                        clockDigits[flags[51]] = flags[50];
                    }
                    return;
                }
                // Fire compares the seven stored digits against a fixed sequence. A match places
                // the actor, and a mismatch shows popup 7 and plays effect 1.
                if (key == 20) {
                    if (clockDigits[0] == 4 && clockDigits[1] == 3 && clockDigits[2] == 5 && clockDigits[3] == 4
                            && clockDigits[4] == 9 && clockDigits[5] == 8 && clockDigits[6] == 3) {
                        placeActor();
                        return;
                    }
                    showCountPopup(7);
                    playEffect(1);
                    return;
                }
                // After all digits are entered, key 5 also confirms, but only when the digits
                // already match.
                if (clockDigits[0] == 4 && clockDigits[1] == 3 && clockDigits[2] == 5 && clockDigits[3] == 4
                        && clockDigits[4] == 9 && clockDigits[5] == 8 && clockDigits[6] == 3 && key == 5) {
                    placeActor();
                }
                break;
            case 14:
                if (key == 20) {
                    // Confirm is refused while clock[6] + clock[7] is non-zero, unless
                    // flags[87] is 1.
                    if (clock[6] + clock[7] != 0 && flags[87] != 1) {
                        return;
                    }
                    // Confirm places the actor and then sets flag 6.
                    placeActor();
                    setFlag(6);
                } else if (key == 13) {
                    // Back does not leave directly. It sets messageClosed, and the state 14 tick
                    // returns to play once the event timer has also set messageDone.
                    messageClosed = true;
                }
                break;
            case 15:
                switch (key) {
                    case 13:
                        backToPlay();
                        break;
                    case 16:
                        if (flags[23] > 0) {
                            flags[23]--;
                        }
                        break;
                    case 17:
                        // The switch cursor flags[23] runs 0 to 4. Key 19 moves to state 16 to
                        // submit, and key 18 there comes back.
                        if (flags[23] < 4) {
                            flags[23]++;
                        }
                        break;
                    case 19:
                        screenState = 16;
                        break;
                    case 20:
                        // A switch can only be toggled if its item (options[46..50]) is held.
                        if (options[46 + flags[23]] == 1) {
                            flags[24 + flags[23]] = 1 - flags[24 + flags[23]];
                        }
                        break;
                }
                break;
            case 16:
                switch (key) {
                    case 13:
                        backToPlay();
                        break;
                    case 18:
                        screenState = 15;
                        break;
                    case 20:
                        // Effect 2 plays on every submit, whatever the result.
                        playEffect(2);
                        // The five switches form a binary number with flags[24] as the top bit. For
                        // example, 0,1,0,1,1 gives 8 + 2 + 1 = 11. No switch or a single switch
                        // gives result 35. Codes 11 and 20 grant an item, and anything else gives
                        // result 36.
                        code =
                                flags[24] * 16 + (flags[25] << 3) + (flags[26] << 2)
                                + (flags[27] << 1) + flags[28];

                        switch (code) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 8:
                            case 16:
                                flags[44] = 35;
                                break;
                            case 11:
                                flags[44] = 9;
                                flags[48] = 1;
                                flags[49] = 52;
                                break;
                            case 20:
                                flags[44] = 9;
                                flags[48] = 1;
                                flags[49] = 49;
                                break;
                            default:
                                flags[44] = 36;
                                break;
                        }

                        // Unless the result is 35, every switch that is on is reset and its item
                        // cleared. For example, code 11 (switches 1, 3 and 4 on) clears flags 47,
                        // 49 and 50 and resets flags[25], flags[27] and flags[28] to 0.
                        if (flags[44] != 35) {
                            // 扣除已使用的道具
                            for (bitIndex = 0; bitIndex < 5; bitIndex++) {
                                if (flags[24 + bitIndex] == 1) {
                                    flags[24 + bitIndex] = 0;
                                    clearFlag(46 + bitIndex);
                                }
                            }
                        }
                        // Every outcome shows its scene through dialog state 26, with the scene
                        // chosen by flags[44].
                        setupDialog();
                        screenState = 26;
                        break;
                }
                break;
            case 18:
                switch (key) {
                    case 13:
                        active = false;
                        // Leaving the options menu, by back or by entry 0, clears active and packs
                        // the settings before play resumes.
                        packSettings();
                        backToPlay();
                        break;
                    case 18:
                        // The cursor flags[0] wraps around 0 to 4 in both directions, so 0 goes to
                        // 4 on key 18.
                        flags[0]--;
                        if (flags[0] < 0) {
                            flags[0] = 4;
                        }
                        break;
                    case 19:
                        flags[0]++;
                        if (flags[0] > 4) {
                            flags[0] = 0;
                        }
                        break;
                    case 20:
                        if (flags[0] == 0) {
                            active = false;
                            packSettings();
                            backToPlay();
                        } else if (flags[0] == 1) {
                            // Entry 1 opens the two-row sound options (state 82). Entry 2 opens
                            // the list of entries 111..114 (state 62), entry 3 calls showConfirm
                            // and entry 4 calls showResultScreen.
                            showMessage();
                            screenState = 82;
                        } else if (flags[0] == 2) {
                            flags[6] = 111;
                            screenState = 62;
                            setupSlider();
                        } else if (flags[0] == 3) {
                            showConfirm();
                        } else {
                            showResultScreen();
                        }
                        break;
                }
                break;
            case 21:
                switch (key) {
                    case 1:
                        // Yes sets flags[30] to 3 before moving to state 22. Fire there is
                        // accepted only once flags[30] has dropped below 0.
                        flags[30] = 3;
                        noOp();
                        spawnUnit();
                        screenState = 22;
                        drawHeader();
                        break;
                    case 3:
                        screenState = 4;
                        break;
                }
                break;
            case 22:
            case 23:
                if (flags[30] < 0 && key == 20) {
                    screenState = 4;
                }
                break;
            case 25:
            case 26:
                // 情景文字翻页
                if (flags[30] > 0) {
                    return;
                }
                if (key == 20 || key == 19) {
                    if (screenState == 26) {
                        flags[30] = 2;
                    }
                    // Advances two lines and clamps at the last line flags[4] - 1. Only at the last
                    // line does the scene id in flags[44] choose what follows.
                    flags[45] = flags[45] + 2;
                    if (flags[45] > flags[4] - 1) {
                        flags[45] = flags[4] - 1;
                        // A pending award (flags[48] at 1) takes precedence over every scene id.
                        // It shows state 35, sets flag flags[49] and clears the pending mark.
                        if (flags[48] == 1) {
                            screenState = 35;
                            drawHeader();
                            setFlag(flags[49]);
                            flags[48] = 0;
                            flags[30] = 2;
                        } else if (flags[44] == 25) {
                            // Scene ids 25, 30, 8 and 22 open a text submenu over the page range
                            // flags[42]..flags[43]. For example, scene 25 covers pages 110 to 115
                            // and scene 22 only page 120.
                            flags[42] = 110;
                            flags[43] = 115;
                            openSubmenu();
                        } else if (flags[44] == 30) {
                            flags[42] = 122;
                            flags[43] = 129;
                            openSubmenu();
                        } else if (flags[44] == 32) {
                            screenState = 19;
                        } else if (flags[44] == 8) {
                            flags[42] = 117;
                            flags[43] = 118;
                            openSubmenu();
                        } else if (flags[44] == 22) {
                            flags[42] = 120;
                            flags[43] = 120;
                            openSubmenu();
                        } else if (flags[44] == 42) {
                            // Scene 42 moves the player to room 3, position 2 through loadLevel
                            // after clearing flags[54].
                            flags[54] = 0;
                            flags[111] = 3;
                            flags[91] = 2;
                            loadLevel();
                        } else if (flags[44] == 6) {
                            initDefaults();
                        } else if (flags[44] == 11) {
                            actions[0] = 23;
                            timers[0] = 3;
                            screenState = 4;
                        } else if (flags[44] == 7) {
                            screenState = 4;
                        } else if (flags[44] == 33) {
                            flags[71] = -1;
                            screenState = 4;
                        } else if (flags[44] == 97) {
                            screenState = 58;
                            drawBackground();
                        } else if (flags[44] == 84) {
                            // Scene 84 chains to 143 and scene 143 chains to 144, so three dialogs
                            // play back to back before the default resume.
                            flags[44] = 143;
                            screenState = 26;
                            setupDialog();
                        } else if (flags[44] == 143) {
                            flags[44] = 144;
                            screenState = 26;
                            setupDialog();
                        } else {
                            backToPlay();
                        }
                    }
                }
                break;
            case 27:
                switch (key) {
                    case 18:
                        // Key 18 scrolls back one line, but not above 0.
                        if (flags[34] > 0) {
                            flags[34]--;
                        }
                        break;
                    case 19:
                        // If the page is still being revealed, the first press completes it by
                        // setting flags[69] to flags[35] + 3. Only later presses scroll.
                        if (flags[69] - 3 < flags[35]) {
                            flags[69] = flags[35] + 3;
                        } else if (flags[34] + flags[35] < flags[4]) {
                            flags[34]++;
                        }
                        break;
                    case 20:
                        backToPlay();
                        break;
                }
                break;
            case 30:
            case 31:
            case 32:
                switch (key) {
                    case 1:
                        // Yes has a different effect in each state: 31 advances the scene, 32
                        // clears flag 66 and shows scene 31, and 30 moves to state 29. No always
                        // returns to play (state 4).
                        if (screenState == 31) {
                            advanceScene();
                        } else if (screenState == 32) {
                            playEffect(2);
                            clearFlag(66);
                            flags[44] = 31;
                            screenState = 26;
                            setupDialog();
                        } else {
                            screenState = 29;
                            drawHeader();
                        }
                        break;
                    case 3:
                        screenState = 4;
                        break;
                }
                break;
            case 35:
                if (flags[30] <= 0 && key == 20) {
                    // Awarded entries 75 to 105, the range listed in state 51, open their text
                    // page (state 27) after the award screen. Other awards return straight to
                    // play.
                    if (flags[49] >= 75 && flags[49] <= 105) {
                        screenState = 27;
                        setupMenuText();
                        return;
                    }
                    backToPlay();
                }
                break;
            case 36:
                if (key == 20) {
                    // State 12 compares its four-digit entry against flags[29], so this sets the
                    // value that entry must match before the digit wheels are reset.
                    flags[29] = 958;
                    resetSlotsFour();
                }
                break;
            case 37:
                if (key == 20) {
                    showCountPopup(7);
                }
                break;
            case 38:
                if (key == 20) {
                    screenState = 26;
                    setupDialog();
                }
                break;
            case 39:
            case 40:
                if (key == 20) {
                    if (screenState == 40) {
                        placeActor();
                    } else {
                        screenState = 4;
                    }
                }
                break;
            case 41:
                if (key == 20) {
                    // Item ids 71 to 74 are replaced by 5 before command 803 is sent, so the
                    // command receives 5. Other ids are sent as they are and replaced by 5
                    // afterwards.
                    if (itemIds[flags[10]] == 71 || itemIds[flags[10]] == 72 || itemIds[flags[10]] == 73
                            || itemIds[flags[10]] == 74) {
                        screenState = 4;
                        itemIds[flags[10]] = 5;
                        onCommand(803, itemIds[flags[10]], 0);
                    } else {
                        screenState = 4;
                        onCommand(803, itemIds[flags[10]], 0);
                        itemIds[flags[10]] = 5;
                    }
                }
                break;
            case 42:
            case 43:
                if (key == 20) {
                    // Pages run from flags[42] to flags[43], tracked in flags[70]. The first press
                    // completes the reveal, the next ones step the page. Past the last page, state
                    // 42 starts play, page 129 chains to scene 131, and anything else resumes.
                    if (flags[69] - 3 < flags[35]) {
                        flags[69] = flags[35] + 3;
                    } else if (flags[70] < flags[43]) {
                        flags[70]++;
                        flags[30] = 3;
                        setupMenuText();
                    } else if (flags[70] == flags[43]) {
                        if (screenState == 42) {
                            // The prologue path in state 42 starts play the same way as the title
                            // screen: action id 126, state 5, then startLoading.
                            actionIds[0] = 126;
                            screenState = 5;
                            startLoading();
                        } else if (flags[70] == 129) {
                            flags[44] = 131;
                            screenState = 26;
                            setupDialog();
                        } else {
                            stopSound();
                            backToPlay();
                        }
                    }
                }
                break;
            case 44:
                // Yes moves to state 45 and resets the save data. No returns to the settings menu
                // (state 61).
                if (key == 1) {
                    screenState = 45;
                    setupMenuText();
                    resetSaveData();
                } else if (key == 3) {
                    resetMessages();
                    screenState = 61;
                }
                break;
            case 45:
                if (key == 20) {
                    saveScore();
                }
                break;
            case 46:
                if (key == 20) {
                    // Nine result lines come first. Later presses count flags[69] up to 20 before
                    // the cure menu opens.
                    if (flags[78] < 9) {
                        // startLevel runs for each press until flags[78] reaches 9.
                        startLevel();
                    } else {
                        flags[69]++;
                        if (flags[69] >= 20) {
                            screenState = 59;
                            flags[31] = 0;
                            flags[68] = 5;
                            // The timer state 59 starts with clock[6] and clock[7] at 0, clock[8]
                            // at 5 and flags[68] at 5.
                            clock[7] = clock[6] = 0;
                            clock[8] = 5;
                            // Splits clock 6..8 into tens and ones digits in clockDigits[0..5]. For
                            // example, clock[8] = 5 gives clockDigits[4] = 0 and clockDigits[5] = 5.
                            // This only holds for values 0..99.
                            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                                clockDigits[loopIndex << 1] =
                                        clock[loopIndex + 6] / 10;
                                clockDigits[(loopIndex << 1) + 1] =
                                        clock[loopIndex + 6] % 10;
                            }
                            // setSoundMode(dragX, 0) runs at the end of every tick, so this
                            // switches the sound mode on the next tick.
                            dragX = flags[100];
                        }
                    }
                }
                break;
            case 47:
                switch (key) {
                    case 9:
                        // Only when flags[87] is 1: sets classCounts 0 to 2 to 99, restores
                        // hitPoints[0] to 100, marks room bit 1 and sets six fixed flags.
                        if (flags[87] == 1) {
                            loopIndex = 0;
                            while (loopIndex < 3) {
                                classCounts[loopIndex] = 99;
                                loopIndex++;
                            }
                            hitPoints[0] = 100;
                            setBit(visitedRooms, 1, 1);
                            setFlag(22);
                            setFlag(17);
                            setFlag(11);
                            setFlag(69);
                            setFlag(73);
                            setFlag(74);
                        }
                        break;
                    case 13:
                        backToPlay();
                        break;
                    case 18:
                        flags[0]--;
                        if (flags[0] < 0) {
                            flags[0] = 4;
                        }
                        break;
                    case 19:
                        // The cursor flags[0] wraps around 0 to 4. Fire opens lists 49, 48, 51, 53
                        // or 55, each with its own setup call.
                        flags[0]++;
                        if (flags[0] >= 5) {
                            flags[0] = 0;
                        }
                        break;
                    case 20:
                        switch (flags[0]) {
                            case 0:
                                screenState = 49;
                                clampCursor();
                                break;
                            case 1:
                                screenState = 48;
                                layoutItem();
                                break;
                            case 2:
                                screenState = 51;
                                clampScroll();
                                break;
                            case 3:
                                screenState = 53;
                                clampViewport();
                                break;
                            case 4:
                                screenState = 55;
                                setupHelpPage();
                                break;
                        }
                        break;
                }
                break;
            case 48:
                switch (key) {
                    case 12:
                        backToPlay();
                        break;
                    case 13:
                        // A raw keyCode of 10 returns straight to play. Any other back key returns
                        // to the item menu. Pound (12) also returns to play.
                        if (keyCode == 10) {
                            backToPlay();
                        } else {
                            openItemMenu();
                        }
                        break;
                    case 16:
                        // With flags[87] at 1, position steps are clamped to 0..190 and relaid at
                        // once. Room steps reset the position to 0 and rebuild the level tables.
                        if (flags[87] == 1) {
                            flags[91]--;
                            if (flags[91] < 0) {
                                flags[91] = 0;
                            }
                            layoutItem();
                            return;
                        }
                        // Pans the map by 30 pixels per press. With flags[87] at 1 the keys instead
                        // step the room (flags[111], 1..22) and the position (flags[91], 0..190).
                        flags[95] += 30;
                        break;
                    case 17:
                        if (flags[87] == 1) {
                            flags[91]++;
                            if (flags[91] > 190) {
                                flags[91] = 190;
                            }
                            layoutItem();
                            return;
                        }
                        flags[95] -= 30;
                        break;
                    case 18:
                        if (flags[87] == 1) {
                            flags[111]++;
                            if (flags[111] > 22) {
                                flags[111] = 22;
                            }
                            flags[91] = 0;
                            buildLevelTables();
                            return;
                        }
                        flags[96] += 30;
                        break;
                    case 19:
                        if (flags[87] == 1) {
                            flags[111]--;
                            if (flags[111] < 1) {
                                flags[111] = 1;
                            }
                            flags[91] = 0;
                            buildLevelTables();
                            return;
                        }
                        flags[96] -= 30;
                        break;
                }
                break;
            case 49:
                // With the cursor on entry 51, raw keyCode 1 resets flags[76] and 2..10 subtract
                // themselves. Only a 9 that brings the total to -19 sets it to 1. For example, 0,
                // then 10 (giving -10), then 9 (giving -19) sets it to 1.
                if (flags[1] == 51 && keyCode >= 1 && keyCode <= 10) {
                    if (keyCode == 1) {
                        flags[76] = 0;
                    } else {
                        flags[76] -= keyCode;
                        if (keyCode == 9 && flags[76] == -19) {
                            flags[76] = 1;
                        }
                    }
                }
                switch (key) {
                    case 13:
                        if (keyCode == 10) {
                            backToPlay();
                        } else {
                            openItemMenu();
                        }
                        break;
                    // The cursor flags[1] runs 22..52 inside a window flags[6]..flags[7] of flags[36]
                    // rows. For example, with 5 rows showing 22..26, moving to 27 shifts the
                    // window to 23..27.
                    case 18:
                        // At the top entry 22 the cursor stops. Otherwise it pulls the window
                        // start down with it and recomputes the end from the flags[36] row count.
                        flags[1]--;
                        if (flags[1] < 22) {
                            flags[1] = 22;
                        } else if (flags[1] < flags[6]) {
                            flags[6] = flags[1];
                            flags[7] = flags[6] + flags[36] - 1;
                        }
                        break;
                    case 19:
                        flags[1]++;
                        if (flags[1] >= 53) {
                            flags[1] = 52;
                        } else if (flags[1] >= flags[7]) {
                            flags[7] = flags[1];
                            flags[6] = flags[7] - flags[36] + 1;
                        }
                        break;
                    case 20:
                        // An entry opens only if its options flag is 1, or when flags[87] is 1.
                        if (options[flags[1]] == 1 || flags[87] == 1) {
                            screenState = 50;
                            setupHelpPage();
                        }
                        break;
                }
                break;
            case 50:
            case 52:
            case 54:
            case 55:
            case 63:
                switch (key) {
                    case 1:
                        // Only the help list (state 55) reacts to yes and no. Yes saves the score
                        // and no goes back to the item menu.
                        if (screenState == 55) {
                            saveScore();
                        }
                        break;
                    case 3:
                        if (screenState == 55) {
                            screenState = 47;
                            openItemMenu();
                        }
                        break;
                    case 13:
                    case 20:
                        // A raw keyCode of 10 leaves directly: to play from 50, 52 and 54, or to
                        // the main menu from 63. State 55 has no case here and does nothing for
                        // it.
                        if (keyCode == 10) {
                            switch (screenState) {
                                case 50:
                                case 52:
                                case 54:
                                    backToPlay();
                                    break;
                                case 63:
                                    openMainMenu();
                                    break;
                            }
                            break;
                        }
                        // Any other back or fire press returns to the list the page came from, and
                        // re-clamps that list's cursor or window.
                        switch (screenState) {
                            case 50:
                                screenState = 49;
                                clampCursor();
                                break;
                            case 52:
                                screenState = 51;
                                clampScroll();
                                break;
                            case 54:
                                screenState = 53;
                                clampViewport();
                                break;
                            case 55:
                                if (key != 16) {
                                    screenState = 47;
                                    openItemMenu();
                                }
                                break;
                            case 63:
                                screenState = 62;
                                setupSlider();
                                break;
                        }
                        break;
                    case 18:
                        if (flags[34] > 0) {
                            flags[34]--;
                        }
                        break;
                    case 19:
                        // Scrolling down stops once flags[34] + flags[35] reaches flags[4], so the
                        // last window still shows full.
                        if (flags[34] + flags[35] < flags[4]) {
                            flags[34]++;
                        }
                        break;
                }
                break;
            case 51:
                switch (key) {
                    case 13:
                        if (keyCode == 10) {
                            backToPlay();
                        } else {
                            openItemMenu();
                        }
                        break;
                    // Same windowed list for entries 75..105, using flags[38]/flags[39].
                    case 18:
                        flags[3]--;
                        if (flags[3] < 75) {
                            flags[3] = 75;
                        } else if (flags[3] < flags[38]) {
                            flags[38] = flags[3];
                            flags[39] = flags[38] + flags[36] - 1;
                        }
                        break;
                    case 19:
                        flags[3]++;
                        if (flags[3] > 105) {
                            flags[3] = 105;
                        } else if (flags[3] >= flags[39]) {
                            flags[39] = flags[3];
                            flags[38] = flags[39] - flags[36] + 1;
                        }
                        break;
                    case 20:
                        if (options[flags[3]] == 1 || flags[87] == 1) {
                            screenState = 52;
                            setupHelpPage();
                        }
                        break;
                }
                break;
            case 53:
                switch (key) {
                    case 13:
                        if (keyCode == 10) {
                            backToPlay();
                        } else {
                            openItemMenu();
                        }
                        break;
                    // Same windowed list for entries 69..75, using flags[40]/flags[41]. Entry 75 is
                    // the recovery item, and entries 69..74 map to weapon slots 0..5.
                    case 18:
                        flags[2]--;
                        if (flags[2] < 69) {
                            flags[2] = 69;
                        } else if (flags[2] < flags[40]) {
                            flags[40] = flags[2];
                            flags[41] = flags[40] + flags[36] - 1;
                        }
                        break;
                    case 19:
                        flags[2]++;
                        if (flags[2] > 75) {
                            flags[2] = 75;
                        } else if (flags[2] >= flags[41]) {
                            flags[41] = flags[2];
                            // The window start only moves when fewer than 7 rows are shown. For
                            // example, with 5 rows showing 69..73, moving to 74 gives 70..74. With
                            // 7 rows all seven entries fit at once.
                            if (flags[36] < 7) {
                                flags[40] = flags[41] - flags[36] + 1;
                            }
                        }
                        break;
                    case 20:
                        if (flags[2] == 75) {
                            // 使用回复道具
                            if (classCounts[3] > 0 && flags[30] <= 0 && hitPoints[0] < 100) {
                                hitPoints[0] += 50;
                                if (hitPoints[0] > 100) {
                                    hitPoints[0] = 100;
                                }
                                classCounts[3]--;
                                flags[30] = 5;
                            }
                        } else if (options[flags[2]] == 1) {
                            playEffect(2);
                            // Selecting a held weapon entry sets the current slot to entry - 69.
                            // For example, entry 72 selects slot 3.
                            flags[114] = flags[2] - 69;
                        }
                        // Held weapon entries 69 to 74 also open their help page (state 54). The
                        // recovery entry 75 never does.
                        if (options[flags[2]] == 1 && flags[2] <= 74) {
                            screenState = 54;
                            setupHelpPage();
                        }
                        break;
                }
                break;
            case 57:
                if (key == 20) {
                    // Fire is ignored while flags[30] is positive. Otherwise it clears active,
                    // stops the sound and opens the main menu.
                    if (flags[30] > 0) {
                        return;
                    }
                    active = false;
                    stopSound();
                    openMainMenu();
                }
                break;
            case 60:
                if (key == 20) {
                    openMainMenu();
                }
                break;
            case 61:
                switch (key) {
                    case 13:
                        packSettings();
                        openMainMenu();
                        break;
                    case 18:
                        // The settings cursor flags[74] wraps around 0 to 2 in both directions.
                        // Back packs the settings before the main menu opens.
                        flags[74]--;
                        if (flags[74] < 0) {
                            flags[74] = 2;
                        }
                        break;
                    case 19:
                        flags[74]++;
                        if (flags[74] > 2) {
                            flags[74] = 0;
                        }
                        break;
                    case 20:
                        switch (flags[74]) {
                            case 0:
                                // flags[88] toggles between 0 and 1. Turning it off also stops
                                // effects that are playing.
                                flags[88] = 1 - flags[88];
                                if (flags[88] == 0) {
                                    stopSound();
                                }
                                break;
                            case 1:
                                // flags[110] cycles 0..2 and is applied at once.
                                flags[110]++;
                                if (flags[110] > 2) {
                                    flags[110] = 0;
                                }
                                setupViewport();
                                resetMessages();
                                break;
                            case 2:
                                // Entry 2 opens state 44, whose yes resets the save data.
                                // flags[14] is cleared so the main menu cursor restarts at 0.
                                screenState = 44;
                                setupMenuText();
                                flags[14] = 0;
                                break;
                        }
                        break;
                }
                break;
            case 62:
                switch (key) {
                    case 13:
                        // Back goes to options when the list was opened from play (active),
                        // otherwise to the main menu.
                        if (active) {
                            showOptions();
                        } else {
                            openMainMenu();
                        }
                        break;
                    case 18:
                        flags[1]--;
                        // The cursor flags[1] is clamped to 111..114, the range state 18 and the
                        // main menu set up before entering.
                        if (flags[1] < 111) {
                            flags[1] = 111;
                        }
                        break;
                    case 19:
                        flags[1]++;
                        if (flags[1] > 114) {
                            flags[1] = 114;
                        }
                        break;
                    case 20:
                        screenState = 63;
                        setupHelpPage();
                        break;
                }
                break;
            case 64:
                if (key == 13) {
                    openMainMenu();
                }
                break;
            case 73:
                switch (key) {
                    case 13:
                        flags[14] = -1;
                        openMainMenu();
                        break;
                    case 20:
                        // With flags[108] at 99, the prologue pages 100..109 play first. Otherwise
                        // play starts directly in state 5, which loads the sprite packs first.
                        if (flags[108] == 99) {
                            startLoading();
                            stopSound();
                            screenState = 42;
                            flags[70] = flags[42] = 100;
                            flags[43] = 109;
                            playEffect(9);
                            setupMenuText();
                            return;
                        }
                        stopSound();
                        // Direct start: action id 126, then state 5, whose first tick diverts to
                        // asset loading if the sprite packs are not ready yet. The AI timer is
                        // stopped.
                        actionIds[0] = 126;
                        screenState = 5;
                        startLoading();
                        stopAiTimer();
                        break;
                }
                break;
            case 75:
                // A new game starts only once flags[30] is 0 or less.
                if (key == 20 && flags[30] <= 0) {
                    newGame();
                }
                break;
            case 76:
                if (key == 13) {
                    showResultScreen();
                } else if (key == 20) {
                    saveScore();
                }
                break;
            case 77:
                switch (key) {
                    case 13:
                        saveScore();
                        break;
                    case 18:
                        // The main menu cursor flags[14] wraps around 0 to 5. Entry 0 repeats the
                        // title screen's start logic, including the prologue branch when
                        // flags[108] is 99.
                        flags[14]--;
                        if (flags[14] < 0) {
                            flags[14] = 5;
                        }
                        break;
                    case 19:
                        flags[14]++;
                        if (flags[14] > 5) {
                            flags[14] = 0;
                        }
                        break;
                    case 20:
                        switch (flags[14]) {
                            case 0:
                                if (flags[108] == 99) {
                                    startLoading();
                                    stopSound();
                                    screenState = 42;
                                    flags[70] = flags[42] = 100;
                                    flags[43] = 109;
                                    playEffect(9);
                                    setupMenuText();
                                    return;
                                }
                                stopSound();
                                actionIds[0] = 126;
                                screenState = 5;
                                startLoading();
                                stopAiTimer();
                                break;
                            case 1:
                                // Entries 1 to 5 open results (64), settings (61), the list of
                                // entries 111..114 (62), state 81 after showConfirm, and
                                // showResultScreen.
                                screenState = 64;
                                prepareResults();
                                break;
                            case 2:
                                resetMessages();
                                screenState = 61;
                                break;
                            case 3:
                                flags[6] = 111;
                                screenState = 62;
                                setupSlider();
                                break;
                            case 4:
                                screenState = 81;
                                showConfirm();
                                break;
                            case 5:
                                showResultScreen();
                                break;
                        }
                        break;
                }
                break;
            case 78:
                if (key == 1) {
                    // Key 1 asks the platform to open a web address. Failures are only printed,
                    // and the screen stays as it is.
                    try {
                        midlet.platformRequest("http://wap.vendor.example/recommend/Virus/index.asp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (key == 13 || key == 3) {
                    openMainMenu();
                }
                break;
            case 79:
                if (key == 13 || key == 3) {
                    openMainMenu();
                }
                break;
            case 80:
                switch (key) {
                    case 13:
                        if (active) {
                            showOptions();
                        } else {
                            openMainMenu();
                        }
                        break;
                    case 20:
                        // From the options menu, fire packs the settings and returns to the main
                        // menu with the cursor cleared to -1. From the main menu it packs the
                        // settings and then ends the MIDlet through notifyDestroyed.
                        if (active) {
                            active = false;
                            packSettings();
                            flags[14] = -1;
                            openMainMenu();
                            return;
                        }
                        packSettings();
                        midlet.notifyDestroyed();
                        break;
                }
                break;
            case 81:
                switch (key) {
                    case 13:
                    case 20:
                        if (active) {
                            showOptions();
                        } else {
                            openMainMenu();
                        }
                        break;
                }
                break;
            case 82:
                switch (key) {
                    case 13:
                        showOptions();
                        break;
                    case 18:
                    case 19:
                        // Keys 18 and 19 both flip flags[0] between the two rows 0 and 1. Fire
                        // toggles flags[88] on row 0 and flags[90] on row 1.
                        flags[0] = 1 - flags[0];
                        break;
                    case 20:
                        if (flags[0] == 0) {
                            flags[88] = 1 - flags[88];
                        } else if (flags[0] == 1) {
                            flags[90] = 1 - flags[90];
                        }
                        break;
                }
                break;
        }
    }

    /**
     * Reads the first 2000 bytes of test.dat and unpacks them as four-byte records: width, height
     * and two anchor values. Consecutive ranges of the record index k go to each sprite set. For
     * example, k 0..10 fills 11 about entries, 11..136 fills 126 ui entries and 273..299 fills 27
     * char entries. k = 477 matches no branch, so 477 records (1908 bytes) are used.
     */
    public void loadTables() {
        byte[] buffer = new byte[2000];
        int t1 = 0;
        int t2 = 0;
        int t3 = 0;
        int t4 = 0;
        int t5 = 0;
        int t6 = 0;
        int t7 = 0;
        int t8 = 0;
        int t9 = 0;
        int t10 = 0;
        int t11 = 0;
        int t12 = 0;
        int t13 = 0;
        try {
            // 读取内容
            InputStream is = getClass().getResourceAsStream("test.dat");

            int n = 0;
            for (n = 0; n < buffer.length; n++) {
                // Bytes past the end of the stream come back from read as -1 and are stored as
                // (byte) -1.
                buffer[n] = (byte) is.read();
            }
            // t1..t12 index each target table from 0 within its own range, while t13 walks the
            // buffer across all records.
            for (int k = 0; k < 478; k++) {
                if (k <= 10) {
                    aboutWidths[t1] = toUnsigned(buffer[t13++]);
                    aboutHeights[t1] = toUnsigned(buffer[t13++]);
                    aboutAnchors[t1][0] = toUnsigned(buffer[t13++]);
                    aboutAnchors[t1][1] = toUnsigned(buffer[t13++]);
                    t1++;
                } else if (k <= 136) {
                    uiWidths[t2] = toUnsigned(buffer[t13++]);
                    uiHeights[t2] = toUnsigned(buffer[t13++]);
                    uiAnchors[t2][0] = toUnsigned(buffer[t13++]);
                    uiAnchors[t2][1] = toUnsigned(buffer[t13++]);
                    t2++;
                } else if (k <= 233) {
                    backgroundWidths[t3] = toUnsigned(buffer[t13++]);
                    backgroundHeights[t3] = toUnsigned(buffer[t13++]);
                    backgroundAnchors[t3][0] = toUnsigned(buffer[t13++]);
                    backgroundAnchors[t3][1] = toUnsigned(buffer[t13++]);
                    t3++;
                } else if (k <= 272) {
                    actorWidths[t4] = toUnsigned(buffer[t13++]);
                    actorHeights[t4] = toUnsigned(buffer[t13++]);
                    actorAnchors[t4][0] = toUnsigned(buffer[t13++]);
                    actorAnchors[t4][1] = toUnsigned(buffer[t13++]);
                    t4++;
                } else if (k <= 299) {
                    charWidths[t5] = toUnsigned(buffer[t13++]);
                    charHeights[t5] = toUnsigned(buffer[t13++]);
                    charAnchors[t5][0] = toUnsigned(buffer[t13++]);
                    charAnchors[t5][1] = toUnsigned(buffer[t13++]);
                    t5++;
                } else if (k <= 322) {
                    knifeWidths[t6] = toUnsigned(buffer[t13++]);
                    knifeHeights[t6] = toUnsigned(buffer[t13++]);
                    knifeAnchors[t6][0] = toUnsigned(buffer[t13++]);
                    knifeAnchors[t6][1] = toUnsigned(buffer[t13++]);
                    t6++;
                } else if (k <= 346) {
                    axeWidths[t7] = toUnsigned(buffer[t13++]);
                    axeHeights[t7] = toUnsigned(buffer[t13++]);
                    axeAnchors[t7][0] = toUnsigned(buffer[t13++]);
                    axeAnchors[t7][1] = toUnsigned(buffer[t13++]);
                    t7++;
                } else if (k <= 388) {
                    rifleWidths[t8] = toUnsigned(buffer[t13++]);
                    rifleHeights[t8] = toUnsigned(buffer[t13++]);
                    rifleAnchors[t8][0] = toUnsigned(buffer[t13++]);
                    rifleAnchors[t8][1] = toUnsigned(buffer[t13++]);
                    t8++;
                } else if (k <= 401) {
                    itemWidths[t9] = toUnsigned(buffer[t13++]);
                    itemHeights[t9] = toUnsigned(buffer[t13++]);
                    itemAnchors[t9][0] = toUnsigned(buffer[t13++]);
                    itemAnchors[t9][1] = toUnsigned(buffer[t13++]);
                    t9++;
                } else if (k <= 426) {
                    swordWidths[t10] = toUnsigned(buffer[t13++]);
                    swordHeights[t10] = toUnsigned(buffer[t13++]);
                    swordAnchors[t10][0] = toUnsigned(buffer[t13++]);
                    swordAnchors[t10][1] = toUnsigned(buffer[t13++]);
                    t10++;
                } else if (k <= 453) {
                    zombieWidths[t11] = toUnsigned(buffer[t13++]);
                    zombieHeights[t11] = toUnsigned(buffer[t13++]);
                    zombieAnchors[t11][0] = toUnsigned(buffer[t13++]);
                    zombieAnchors[t11][1] = toUnsigned(buffer[t13++]);
                    t11++;
                } else if (k <= 476) {
                    gunWidths[t12] = toUnsigned(buffer[t13++]);
                    gunHeights[t12] = toUnsigned(buffer[t13++]);
                    gunAnchors[t12][0] = toUnsigned(buffer[t13++]);
                    gunAnchors[t12][1] = toUnsigned(buffer[t13++]);
                    t12++;
                }
                // At k = 0, 30, 60 and so on up to 450 (16 times in all), the loop requests
                // garbage collection and pauses 10 ms.
                if (k % 30 == 0) {
                    Runtime.getRuntime().gc();
                    delay(10);
                }
            }
            is.close();
            is = null;

        } catch (Exception ex) {
        }
    }

    /**
     * Reads four fixed-size resources into the level tables, one file after another. data1 (5600
     * bytes) fills two objectData rows of 2790 bytes. data2 fills 1050 doorData bytes, data3 fills
     * 955 roomData bytes and data4 fills 320 exitData bytes. Each file is read into a slightly
     * larger buffer than it fills, and pos is reset to 0 before each file, so every table starts
     * at its file's first byte.
     */
    public void loadDataFiles() {
        byte[] buffer = new byte[5600];
        int pos = 0;
        try {
            // 读取内容
            InputStream is = getClass().getResourceAsStream("data1.dat");

            int n = 0;
            for (n = 0; n < buffer.length; n++) {
                buffer[n] = (byte) is.read();
            }

            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2790; j++) {
                    objectData[i][j] = buffer[pos++];
                }
            }
            pos = 0;
            is.close();
            is = null;

            is = getClass().getResourceAsStream("data2.dat");
            buffer = new byte[1100];
            for (n = 0; n < buffer.length; n++) {
                buffer[n] = (byte) is.read();
            }

            for (int i = 0; i < 1050; i++) {
                doorData[i] = buffer[pos++];
            }
            pos = 0;
            is.close();
            is = null;

            is = getClass().getResourceAsStream("data3.dat");
            buffer = new byte[1000];
            for (n = 0; n < buffer.length; n++) {
                buffer[n] = (byte) is.read();
            }

            for (int i = 0; i < 955; i++) {
                roomData[i] = buffer[pos++];
            }
            pos = 0;
            is.close();
            is = null;

            is = getClass().getResourceAsStream("data4.dat");
            buffer = new byte[350];
            for (n = 0; n < buffer.length; n++) {
                buffer[n] = (byte) is.read();
            }

            for (int i = 0; i < 320; i++) {
                exitData[i] = buffer[pos++];
            }
            is.close();
            is = null;

            // Collection is requested once all four buffers are out of use.
            System.gc();

        } catch (Exception ex) {
        }
    }

    /**
     * When a player reports END_OF_MEDIA, the AI timer is stopped.
     */
    public void playerUpdate(Player player, String event, Object eventData) {
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            stopAiTimer();
        }
    }

    /**
     * Redraws as soon as the canvas becomes visible again.
     */
    public void showNotify() {
        repaint();
    }

    public void hideNotify() {
        handleHide();
    }

    /**
     * Set when the app is hidden during asset loading. The first play tick after loading clears it
     * and opens the options menu (state 18).
     */
    public boolean pendingBack = false;

    /**
     * Stops the AI timer on every hide. In play (state 4) it opens the options menu at once.
     * During asset loading (state 83) it only sets pendingBack, so loading finishes first.
     */
    public void handleHide() {
        stopAiTimer();
        if (screenState == 4) {
            showOptions();
        } else if (screenState == 83) {
            pendingBack = true;
        }
    }

    /**
     * 绘制状态78的提示画面
     */
    public void drawInfoScreen() {
        // Draws six white text lines on a black full-screen background, horizontally centred at x
        // = 88 and spaced 18 px apart from y = 47. The last line lists choices 1 and 3, which
        // state 78's key handler answers.
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, 0, 240, 320);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.setFont(smallFont);
        bufferGraphics.drawString("\u00b2\u00e9\u00bf\u00b4\u00d3\u00c9\u00a1\u00b6\u00d1\u00f4\u00b9\u00e2\u00bc\u00d3\u00d0\u00c5\u00a1\u00b7",
                88, 47, Graphics.HCENTER | Graphics.TOP);
        bufferGraphics.drawString("\u00cc\u00e1\u00b9\u00a9\u00b5\u00c4\u00be\u00ad\u00b5\u00e4\u00ca\u00d6\u00bb\u00fa\u00d3\u00ce\u00cf\u00b7",
                88, 65, Graphics.HCENTER | Graphics.TOP);
        bufferGraphics.drawString("\u00a1\u00a3\u00d0\u00e8\u00d2\u00aa\u00cd\u00f8\u00c2\u00e7\u00c1\u00ac\u00bd\u00d3\u00a3\u00ac\u00ca\u00c7",
                88, 83, Graphics.HCENTER | Graphics.TOP);
        bufferGraphics.drawString("\u00b7\u00f1\u00c1\u00ac\u00bd\u00d3\u00a3\u00bf\u00a3\u00a8\u00d6\u00bb\u00ca\u00d5GPRS",
                88, 101, Graphics.HCENTER | Graphics.TOP);
        bufferGraphics.drawString("\u00ca\u00fd\u00be\u00dd\u00c1\u00f7\u00c1\u00bf\u00b7\u00d1\u00a3\u00a9",
                88, 119, Graphics.HCENTER | Graphics.TOP);
        bufferGraphics.drawString("1. \u00ca\u00c7       3. \u00b7\u00f1", 88, 137, Graphics.HCENTER | Graphics.TOP);
    }
}
