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

    private Thread gameThread;

    public void startThread() {
        // Starts the game thread only once. gameThread is never cleared, so later calls do
        // nothing.
        if (gameThread == null) {
            gameThread = new Thread(this);
            gameThread.start();
        }
    }
    private boolean running = false; // 运行状态
    /**
     * Static, so the loading progress outlives any one canvas instance.
     */
    private static int loadStage = 0;

    /** 设备容器接口 */
    public static MIDlet midlet;

    private int tickCount = 0;
    public static int loadTick = 0;

    public static boolean paused = false;
    // 下面几个变量用于控制刷新频率
    public static boolean frameTimerArmed = true;
    public static boolean aiTimerArmed = true;
    public long frameStartTime; // FPS 帧刷新频率开始时间
    public long actionStartTime; // 事件计时开始时间
    public long aiStartTime; // AI计时开始时间
    public static boolean actionPending = false;
    public Runtime runtime = Runtime.getRuntime();// Java虚拟机的运行时环境
    public int initialCount = 3;
    Image logoImage;

    /**
     * 构造函数
     *
     * @param midlet
     *            设备容器
     */
    public GameCanvas(Midlet midlet) {
        super();
        this.midlet = midlet; // MIDlet容器

        //初始化游戏系统
        logoImage = loadImage("logo");
        // Saved settings are read into numbers before initState applies them. numbers[2] carries
        // the sound option.
        loadSettings(numbers);
        vars[88] = 1;
        vars[90] = 1;
        anchorX = 88;
        anchorY = 104;
        initState();
        setGameFont(font);
        playMusic(musicId, 0);
        // State 2 makes the game thread run runLoadStage and makes paint show the loading screen.
        state = 2;
    }

    private void initState() {
        applySettings(numbers);
        applySoundOption(numbers[2]);
    }

    /**
     * 绘制启动时的读取画面
     *
     * @param g
     *            画布图形上下文
     */
    public void paintLoadingScreen(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        if (logoImage != null) {
            // Anchor 20 is Graphics.TOP | Graphics.LEFT. The logo is centred horizontally on the
            // 240-pixel-wide screen.
            g.drawImage(logoImage, (240 - logoImage.getWidth()) / 2, 5, 20);
        }
        g.setColor(0x000000);
        g.setFont(font);
        g.drawString("Loading...", (240 - font.stringWidth("Loading...")) / 2, 129, 20);
        g.fillRect(35, 156, 105, 12);
        // Reached on the paint after runLoadStage passes stage 10. The stage is clamped back to 10
        // so the bar stays 10 * 10 + 3 = 103 pixels wide, inside the 105-pixel frame. The switch
        // to state 76 means runLoadStage is not called again.
        if (loadStage >= 11) {
            loadStage = 10;
            state = 76;
            stopMusic();
            applyDisplayOption();
            initBuffers(16512);
            initStage(0);
            setScroll(scrollScreen, scrollUsePoint, scrollPointer, scrollItem);
            drawLogo(anchorX + 20, anchorY, brandImages, 0);
        }
        g.setColor(0x09ac01);
        g.fillRect(36, 157, loadStage * 10 + 3, 10);
    }

    private static int assetLoadStage = 0;

    public void paintAssetLoading(Graphics g) {
        g.setColor(0xffffff);
        g.setClip(0, 0, 240, 320);
        g.fillRect(0, 0, 240, 320);
        // The bar is drawn only after the game thread or a key press has set running.
        if (running) {
            g.setColor(0x000000);
            g.setFont(font);
            g.drawString("Loading...", (240 - font.stringWidth("Loading...")) / 2, 129, 20);
            g.fillRect(35, 156, 105, 12);
            // At stage 12 all twelve packs are loaded. The stage is clamped to 11 so the bar reads
            // 11 * 9 + 4 = 103 pixels, and play resumes in state 5.
            if (assetLoadStage >= 12) {
                assetLoadStage = 11;
                assetsReady = true;
                state = 5;
            }
            g.setColor(0x09ac01);
            g.fillRect(36, 157, assetLoadStage * 9 + 4, 10);
        }
    }

    public void paint(Graphics g) {
        // The frame from render is always drawn first. The loading screens then paint over it.
        try {
            render(g);
            switch (state) {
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
     * One step per tick, so the loading bar can repaint between steps. Stages 5, 6, 8, 10 and 11
     * only advance the counter.
     */
    private void runLoadStage() {
        switch (loadStage) {
            case 0:
                // The off-screen buffer must exist before any later stage or render draws into it.
                bufferImage = Image.createImage(240, 320);
                bufferGraphics = bufferImage.getGraphics();
                loadStage++;
                break;
            case 1:
                initData();
                loadStage++;
                break;
            case 2:
                loadDataFiles();
                loadImagePack("imgCom2us.dat", brandImages, 0, 9, 0);
                loadStage++;
                break;
            case 3:
                loadImagePack("img_proto.dat", protoImages, 0, 8, 0);
                loadImagePack("img_proto.dat", protoImages, 19, 20, 19);
                loadImagePack("img_proto.dat", protoImages, 55, 57, 55);
                loadImagePack("img_proto.dat", protoImages, 91, 102, 91);
                loadStage++;
                break;
            case 4:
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
                loadImagePack("imgBmp.dat", bmpImages, 49, 50, 49);
                loadImagePack("imgBmp.dat", bmpImages, 56, 57, 56);
                loadImagePack("imgBmp.dat", bmpImages, 72, 75, 72);
                loadStage++;
                break;
            case 8:
                loadStage++;
                break;
            case 9:
                initObjects();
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
     * Loads one sprite pack per tick while in state 83. Each count matches the record count
     * loadTables read for that set.
     */
    public void runAssetStage() {
        switch (assetLoadStage) {
            case 0:
                loadImagePack("imgDoctor.dat", doctorImages, 0, 27, 0);
                assetLoadStage++;
                break;
            case 1:
                loadImagePack("imgZombie.dat", zombieImages, 0, 27, 0);
                assetLoadStage++;
                break;
            case 2:
                loadImagePack("img_proto.dat", protoImages, 0, 126, 0);
                assetLoadStage++;
                break;
            case 3:
                loadImagePack("imgBmp.dat", bmpImages, 0, 97, 0);
                assetLoadStage++;
                break;
            case 4:
                loadImagePack("imgDoctor_knife.dat", knifeImages, 0, 23, 0);
                assetLoadStage++;
                break;
            case 5:
                loadImagePack("imgBmp2.dat", bmp2Images, 0, 39, 0);
                assetLoadStage++;
                break;
            case 6:
                loadImagePack("imgDoctor_axe.dat", axeImages, 0, 24, 0);
                assetLoadStage++;
                break;
            case 7:
                loadImagePack("imgDoctorgun.dat", gunImages, 0, 23, 0);
                assetLoadStage++;
                break;
            case 8:
                loadImagePack("imgDoctor_rifle.dat", rifleImages, 0, 42, 0);
                assetLoadStage++;
                break;
            case 9:
                loadImagePack("imgItem.dat", itemImages, 0, 13, 0);
                assetLoadStage++;
                break;
            case 10:
                loadImagePack("imgCom2us.dat", brandImages, 0, 11, 0);
                assetLoadStage++;
                break;
            case 11:
                loadImagePack("imgDoctor_sword.dat", swordImages, 0, 25, 0);
                assetLoadStage++;
                break;
        }
    }

    public void markFrameStart() {
        frameStartTime = System.currentTimeMillis();
    }

    public long elapsedSinceFrame() {
        return System.currentTimeMillis() - frameStartTime;
    }

    public long elapsedSince(long startMillis) {
        return System.currentTimeMillis() - startMillis;
    }

    /**
     * Frame loop with a 30 ms floor per frame, about 33 frames a second at most. The start is
     * stamped before the update, so update and paint time count toward the 30 ms. A slower frame
     * starts the next one at once with no wait. Any exception ends the loop and the thread for
     * good.
     */
    public void run() {
        try {
            running = true;
            while (true) {
                markFrameStart();
                updateGame();
                repaint();
                // Waits for the queued paint to finish before pacing, so each update is drawn
                // before the next one runs.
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
                    // Once lockMode is 1, this tick still runs but sets frameLocked, and every
                    // later tick skips the whole per-frame block. Nothing in this block clears
                    // frameLocked again.
                    if (!frameLocked) {
                        if (lockMode == 1) {
                            frameLocked = true;
                        } else {
                            frameLocked = false;
                        }
                        delay(frameDelay);
                        // 各种计数器响应处理
                        blinkFlag = 1 - blinkFlag;
                        cycle3++;
                        if (cycle3 > 2) {
                            cycle3 = 0;
                        }
                        cycle5++;
                        if (cycle5 > 4) {
                            cycle5 = 0;
                        }

                        vars[116] = 0;

                        // Countdown in ticks. onCountdownEnd fires once, on the tick vars[89]
                        // steps from 1 to 0. It then stays 0 and nothing more happens until it is
                        // set positive again.
                        if (vars[89] > 0) {
                            vars[89]--;
                            if (vars[89] == 0) {
                                onCountdownEnd();
                            }
                        }

                        switch (state) {
                            case 1:
                                repaint();
                                break;
                            case 2:
                                runLoadStage();
                                break;
                            case 4:
                                if (viewChanged) {
                                    updateView();
                                    viewChanged = false;
                                }
                                updateCamera();
                                updateActors();
                                break;
                            // Entering play before the sprite packs are loaded sends the game to
                            // state 83, which loads one pack per tick. That stage sets assetsReady
                            // and returns here through state 5.
                            case 5:
                            case 6:
                                // 资源尚未读取时先进入读取画面
                                if (!assetsReady) {
                                    state = 83;
                                    break;
                                }
                                updatePlayer();
                                // Checked again because updatePlayer may have changed state.
                                if (state == 6 || state == 5) {
                                    updateActors();
                                    flushFrame();
                                }
                                // A hide that arrived during asset loading was only recorded. It
                                // is acted on here, after loading finishes, by opening the pause
                                // state.
                                if (pendingBack) {
                                    pendingBack = false;
                                    state = 18;
                                }
                                break;
                            case 7:
                            case 8:
                            case 9:
                                updateFileMenu();
                                break;
                            case 11:
                                updateFileSelect();
                                break;
                            case 12:
                                updateConfirmMenu();
                                break;
                            case 13:
                                updateCodeInput();
                                break;
                            case 14:
                                if (messageDone && messageClosed) {
                                    messageClosed = false;
                                    messageDone = false;
                                    closeMessage();
                                    resumeGame();
                                }
                                break;
                            case 15:
                            case 16:
                                updatePasswordScreen();
                                break;
                            case 18:
                                pauseMenuOpen = true;
                                updatePauseMenu();
                                break;
                            case 19:
                                // Runs once per tick. With itemFlags[64] set and vars[71] at 111,
                                // actor 1 is placed at x 137, and its path is read at table offset
                                // 137 - 126 = 11. Otherwise vars[71] counts up each tick, and the
                                // fade ends when it reaches 15.
                                if (itemFlags[64] == 1 && vars[71] == 111) {
                                    actorX[1] = 137;
                                    actorFrame[1] = 0;
                                    actorAction[1] = 61;
                                    actorHp[1] = -1;
                                    actorFlags[1] |= 1;
                                    actorPathX[1] = readTable(tables[73], actorX[1] - 126);
                                    actorPathY[1] = readTable(tables[74], actorX[1] - 126);
                                    actorType[1] = 14;
                                    vars[71]++;
                                    resumeGame();
                                    setFadeColor(255, 255, 255);
                                } else if (vars[71] == 15) {
                                    resumeGame();
                                    setFadeColor(255, 255, 255);
                                } else {
                                    vars[71]++;
                                    updateFade();
                                }
                                flushFrame();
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
                                state = 26;
                                startScene();
                                break;
                            case 25:
                                // 情景展开处理
                                updateScript();
                                if (actorFrame[0] > 0) {
                                    updatePlayer();
                                }
                                updateActors();
                                if (vars[30] == 0) {
                                    runScene();
                                } else {
                                    flushFrame();
                                }
                                break;
                            case 26:
                                runScene();
                                break;
                            case 27:
                            case 42:
                            case 43:
                            case 44:
                            case 45:
                                updateTextPages();
                                break;
                            case 34:
                                state = 33;
                                startDialog();
                                break;
                            case 46:
                                updateResult();
                                break;
                            case 47:
                                updateMenu();
                                flushFrame();
                                break;
                            case 48:
                                updateMap();
                                flushFrame();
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
                                updateItemList();
                                flushFrame();
                                break;
                            case 57:
                                updateManual();
                                break;
                            case 58:
                                updateLevelInfo();
                                flushFrame();
                                break;
                            case 59:
                                updateCureMenu();
                                flushFrame();
                                break;
                            case 60:
                                // 等待后进入结束菜单
                                if (vars[30] >= 0) {
                                    vars[30]--;
                                }
                                updateFade();
                                drawEnding(endingImages, 0, 4, 1);
                                drawText(anchorX, anchorY, "The End");
                                bufferGraphics.drawString(texts[61], anchorX / 2 - 40, 188, 0);
                                flushFrame();
                                break;
                            case 61:
                                updateOptions();
                                flushFrame();
                                break;
                            case 64:
                                updateInfoPage();
                                break;
                            case 73:
                                // Drops the logo reference once the main menu is reached, because
                                // only the loading screen draws it.
                                logoImage = null;
                                updateMainMenu();
                                break;
                            case 74:
                                updateTransition();
                                if (vars[56] < 0) {
                                    gotoTitle();
                                }
                                break;
                            case 75:
                                updateGameOver();
                                break;
                            case 76:
                                if (vars[31] > 30) {
                                    gotoTitle();
                                }
                                updateFade();
                                break;
                            case 77:
                                updateTitleMenu();
                                break;
                            case 78:
                                drawInfoScreen();
                                break;
                            case 79:
                                updateInfoPage();
                                break;
                            case 80:
                                updateExitPrompt();
                                drawExitPrompt();
                                flushFrame();
                                break;
                            case 81:
                                updateHelpPage();
                                break;
                            case 82:
                                updateSoundMenu();
                                break;
                            case 83:
                                runAssetStage();
                                break;
                        }
                        // Called on every tick, after the state update.
                        playMusic(musicId, 0);
                    }
                    break;
            }
            // When eventTimerOff is false, an event is requested again on every tick.
            // eventTimerStop == 1 makes it one-shot by switching the request off after this tick.
            if (!eventTimerOff) {
                actionPending = true;
                if (eventTimerStop == 1) {
                    eventTimerOff = true;
                }
            }
            // One interval timer. The first pending tick stamps actionStartTime and disarms. The
            // tick on which eventInterval ms have passed re-arms it and fires. messageDone is
            // cleared on every pending tick, so it only stays true from the firing tick until the
            // next tick's state switch reads it.
            if (actionPending) {
                messageDone = false;
                if (frameTimerArmed) {
                    actionStartTime = System.currentTimeMillis();
                    frameTimerArmed = false;
                }
                if (elapsedSince(actionStartTime) >= eventInterval) {
                    frameTimerArmed = true;
                    // In the message state the timer only marks the message as timed out. Case 14
                    // above closes it on a later tick, once key 13 has also set messageClosed.
                    if (state == 14) {
                        resetMessage();
                        messageDone = true;
                    } else {
                        onEventTimer();
                        if (vars[76] == 1) {
                            queueMusic(10, 0);
                        } else {
                            queueMusic(vars[100], 0);
                        }
                    }
                    actionPending = false;
                }
            }
            // Same arm, stamp and fire pattern as the event timer, driven by aiInterval. When
            // vars[106] is 9 or 3 the firing plays that effect instead of running updateAi.
            if (!aiTimerOff) {
                aiPending = true;
                if (aiTimerStop == 1) {
                    aiTimerOff = true;
                }
            }

            if (aiPending) {
                if (aiTimerStop == 1) {
                    aiTimerOff = true;
                }

                if (aiTimerArmed) {
                    aiStartTime = System.currentTimeMillis();
                    aiTimerArmed = false;
                }

                if (elapsedSince(aiStartTime) >= aiInterval) {
                    aiTimerArmed = true;
                    vars[107] = 0;
                    if (vars[106] == 9 || vars[106] == 3) {
                        playEffect(vars[106]);
                        vars[107] = 0;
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
        key = keyCode;
        // Keypad digits and the negative game-key codes map to internal codes: 2/-1 to 18 (up),
        // 4/-3 to 16 (left), 6/-4 to 17 (right), 8/-2 to 19 (down). -7 maps to 13 (back), '*' (42)
        // to 11, '#' (35) to 12 and '0' (48) to 10.
        if (key == 50 || key == -1) {
            key = 18;
        } else if (key == 52 || key == -3) {
            key = 16;
        } else if (key == 54 || key == -4) {
            key = 17;
        } else if (key == 56 || key == -2) {
            key = 19;
        } else if (key == -7) {
            key = 13;
        } else if (key == 42) {
            key = 11;
        } else if (key == 35) {
            key = 12;
        } else if (key == 48) {
            key = 10;
        } else if ((key != 53 && key != -5 || state == 80 || state == 64)
                && (key != -6 || state == 81 || state == 63 || state == 50
                        || state == 52 || state == 54 || state == 55)) {
            if ((key == 53 || key == -5 || key == -6) && state == 60) {
                key = 20;
            }
        } else {
            key = 20;
        }
        if (state == 81 && (key == 53 || key == -5)) {
            key = 13;
        }
        // On the info page the centre key is kept raw above and acts as back.
        if (state == 64 && (key == 53 || key == -5)) {
            key = 13;
        }
        // '1' and '3' become the yes/no codes 1 and 3. State 13 is left out because it reads the
        // raw keyCode for digit entry.
        if (state != 13) {
            if (key == 49) {
                key = 1;
            } else if (key == 51) {
                key = 3;
            }
        }
        /**
         * 按键处理的分散化，分别按照不同状态进行处理
         */
        switch (state) {
            case 4:
                // Player input is dropped while the current action is between 15 and 24.
                if (actorAction[0] > 14 && actorAction[0] < 25) {
                    return;
                }
                if (actorAction[0] == 27) {
                    actorAction[0] = 24;
                    actorFrame[0] = 9;
                    return;
                }
                switch (key) {
                    case 1:
                        if (vars[87] == 1) {
                            itemFlags[30] = 1;
                            code = 30;
                            showMessage(802, 19, 0);
                        }
                        break;
                    case 10:
                        if (itemFlags[22] == 1) {
                            vars[12] = scrollScreen + scrollCursor;
                            state = 47;
                            saveScreen();
                        }
                        break;
                    case 11:
                        // 切换到下一件持有的武器
                        vars[114]++;
                        while (vars[114] != 6) {
                            if (itemFlags[vars[114] + 69] != 0) {
                                equipWeapon();
                                return;
                            }
                            vars[114]++;
                        }
                        vars[114] = -1;
                        equipWeapon();
                        break;
                    case 12:
                        if (itemFlags[22] == 1 || vars[87] == 1) {
                            saveScreen();
                            state = 48;
                            openMap();
                        }
                        break;
                    case 13:
                        if (actorHp[0] >= 0) {
                            openPauseMenu();
                        }
                        break;
                    case 14:
                        if (vars[76] == 1) {
                            vars[87] = 1 - vars[87];
                            loopIndex = 0;
                            while (loopIndex < 4) {
                                ammo[loopIndex] = 49;
                                loopIndex++;
                            }
                            actorHp[0] = 100;
                        }
                        break;
                    case 16:
                        vars[33] = 0;
                        // Pressing the direction already being walked does not restart the walk.
                        // Frames above 8 switch to action 5 at frame 7, and frames below 5 jump
                        // ahead 6. Only a new direction restarts at frame 11.
                        if (actorDir[0] == 1) {
                            if (actorAction[0] == 5) {
                                return;
                            }
                            if (actorAction[0] == 4) {
                                if (actorFrame[0] > 8) {
                                    actorFrame[0] = 7;
                                    actorAction[0] = 5;
                                } else if (actorFrame[0] < 5) {
                                    actorFrame[0] += 6;
                                }
                                return;
                            }
                        }
                        actorFrame[0] = 11;
                        actorAction[0] = 4;
                        actorDir[0] = 1;
                        actorFacing[0] = actorDir[0];
                        break;
                    case 17:
                        vars[33] = 0;
                        if (actorDir[0] == 2) {
                            if (actorAction[0] == 5) {
                                return;
                            }
                            if (actorAction[0] == 4) {
                                if (actorFrame[0] > 8) {
                                    actorFrame[0] = 7;
                                    actorAction[0] = 5;
                                } else if (actorFrame[0] < 5) {
                                    actorFrame[0] += 6;
                                }
                                return;
                            }
                        }
                        actorFrame[0] = 11;
                        actorAction[0] = 4;
                        actorDir[0] = 2;
                        actorFacing[0] = actorDir[0];
                        break;
                    case 18:
                        // A repeated up or down press is ignored once the walk is past frame 1.
                        if (actorAction[0] == 4 && actorDir[0] == 3 && actorFrame[0] > 1) {
                            return;
                        }
                        actorFrame[0] = 5;
                        actorAction[0] = 4;
                        actorDir[0] = 3;
                        vars[33] = 0;
                        break;
                    case 19:
                        if (actorAction[0] == 4 && actorDir[0] == 4 && actorFrame[0] > 1) {
                            return;
                        }
                        actorFrame[0] = 5;
                        actorAction[0] = 4;
                        actorDir[0] = 4;
                        vars[33] = 0;
                        break;
                    case 20:
                        // 按当前武器进行攻击
                        if (actionLockState() != 1) {
                            // vars[92] of -1 means no event item is active, so the weapon in
                            // vars[114] attacks. The melee slots 0..2 only start from actions
                            // below 14.
                            if (vars[92] == -1) {
                                switch (vars[114]) {
                                    case 0:
                                        if (actorAction[0] < 14) {
                                            actorAction[0] = 17;
                                            if (vars[101] > 0) {
                                                actorFrame[0] = 3;
                                                return;
                                            }
                                            actorFrame[0] = 3;
                                        }
                                        break;
                                    case 1:
                                        if (actorAction[0] < 14) {
                                            actorAction[0] = 18;
                                            actorFrame[0] = 1;
                                        }
                                        break;
                                    case 2:
                                        if (actorAction[0] < 14) {
                                            actorAction[0] = 16;
                                            actorFrame[0] = 4;
                                        }
                                        break;
                                    case 3:
                                        // Slots 3..5 take two presses. The first enters the aiming
                                        // action (6, 8 or 10). A press on frame 0 of that action
                                        // with vars[102] > 0 spends ammo and fires. With vars[102]
                                        // at 0, equipWeapon is called instead.
                                        if (actorAction[0] == 6 && vars[102] > 0) {
                                            if (actorFrame[0] == 0) {
                                                useAmmo();
                                                actorAction[0] = 7;
                                                actorFrame[0] = 3;
                                            }
                                        } else if (actorAction[0] != 7) {
                                            actorAction[0] = 6;
                                            if (vars[102] == 0) {
                                                equipWeapon();
                                                actorFrame[0] = 3;
                                            } else {
                                                actorFrame[0] = 2;
                                            }
                                        } else if (vars[87] == 1) {
                                            actorAction[0] = 7;
                                            actorFrame[0] = 3;
                                        }
                                        break;
                                    case 4:
                                        if ((actorAction[0] != 8 && (actorAction[0] != 9 || actorFrame[0] > 3))
                                                || vars[102] <= 0) {
                                            if (actorAction[0] != 9) {
                                                actorAction[0] = 8;
                                                if (vars[102] == 0) {
                                                    equipWeapon();
                                                    actorFrame[0] = 6;
                                                } else {
                                                    actorFrame[0] = 1;
                                                }
                                            } else if (vars[87] == 1) {
                                                actorAction[0] = 9;
                                                actorFrame[0] = 2;
                                            }
                                        } else if (actorFrame[0] == 0) {
                                            useAmmo();
                                            actorAction[0] = 9;
                                            actorFrame[0] = 2;
                                        }
                                        break;
                                    case 5:
                                        if (actorAction[0] == 10 && vars[102] > 0) {
                                            if (actorFrame[0] == 0) {
                                                useAmmo();
                                                actorAction[0] = 11;
                                                actorFrame[0] = 3;
                                            }
                                        } else if (actorAction[0] != 11) {
                                            equipWeapon();
                                        } else if (vars[87] == 1) {
                                            actorAction[0] = 11;
                                            actorFrame[0] = 3;
                                        }
                                        break;
                                }
                            } else {
                                useEventItem();
                            }
                        }
                        break;
                }
                break;
            case 11:
                switch (key) {
                    case 13:
                        resumeGame();
                        break;
                    case 18:
                        if (vars[22] < vars[21]) {
                            vars[22]++;
                        }
                        break;
                    case 19:
                        if (vars[22] > vars[20]) {
                            vars[22]--;
                        }
                        break;
                    case 20:
                        // Table 68 holds 3 entries per row. Columns 1 and 2 give the destination.
                        // For example, vars[22] = 4 reads offsets 13 and 14.
                        vars[111] = readTable(tables[68], vars[22] * 3 + 1);
                        vars[91] = readTable(tables[68], vars[22] * 3 + 2);
                        enterRoom();
                        vars[97] = 0;
                        break;
                }
                break;
            case 12:
                switch (key) {
                    case 13:
                        resumeGame();
                        break;
                    case 16:
                        if (vars[23] > 0) {
                            vars[23]--;
                        }
                        break;
                    case 17:
                        if (vars[23] < 3) {
                            vars[23]++;
                        }
                        break;
                    case 18:
                        // Four digit wheels vars[24..27], each wrapping 9 to 0 and 0 to 9. The
                        // cursor vars[23] is clamped to 0..3.
                        vars[24 + vars[23]]++;
                        if (vars[24 + vars[23]] > 9) {
                            vars[24 + vars[23]] = 0;
                        }
                        break;
                    case 19:
                        vars[24 + vars[23]]--;
                        if (vars[24 + vars[23]] < 0) {
                            vars[24 + vars[23]] = 9;
                        }
                        break;
                    case 20:
                        // The digits form a decimal number (1,2,3,4 gives 1234) that must equal
                        // vars[29]. A mismatch only plays effect 1.
                        if (vars[24] * 1000 + vars[25] * 100 + vars[26] * 10 + vars[27]
                                != vars[29]) {
                            playEffect(1);
                            break;
                        }
                        // Packs vars[111] and vars[91] into one number, for example 1 and 1 give
                        // 101 and 10 and 12 give 1012.
                        code = vars[111] * 100 + vars[91];
                        if (code == 101) {
                            advanceEvent();
                        } else if (code == 1012) {
                            vars[44] = 70;
                            vars[48] = 1;
                            vars[49] = 93;
                            startScene();
                            state = 26;
                        }
                        break;
                }
                break;
            case 13:
                // 数字键输入
                if (keyCode == 49) {
                    key = 1;
                } else if (keyCode == 50) {
                    key = 2;
                } else if (keyCode == 51) {
                    key = 3;
                } else if (keyCode == 52) {
                    key = 4;
                } else if (keyCode == 53) {
                    key = 5;
                } else if (keyCode == 54) {
                    key = 6;
                } else if (keyCode == 55) {
                    key = 7;
                } else if (keyCode == 56) {
                    key = 8;
                } else if (keyCode == 57) {
                    key = 9;
                }
                if (key == 13) {
                    resumeGame();
                    return;
                }
                // vars[51] counts the digits still expected. It is decremented before the store,
                // so with 7 expected the first digit lands in numbers[6] and the last in
                // numbers[0]. Every key is swallowed until the count reaches 0.
                if (vars[51] > 0) {
                    if (key >= 1 && key <= 10) {
                        vars[51]--;
                        vars[50] = key;
                        if (key == 10) {
                            vars[50] = 0;
                        }
                        numbers[vars[51]] = vars[50];
                    }
                    return;
                }
                // Confirm checks the fixed seven-digit sequence. A mismatch shows notice 7 and
                // plays effect 1.
                if (key == 20) {
                    if (numbers[0] == 4 && numbers[1] == 3 && numbers[2] == 5 && numbers[3] == 4
                            && numbers[4] == 9 && numbers[5] == 8 && numbers[6] == 3) {
                        advanceEvent();
                        return;
                    }
                    showNotice(7);
                    playEffect(1);
                    return;
                }
                if (numbers[0] == 4 && numbers[1] == 3 && numbers[2] == 5 && numbers[3] == 4
                        && numbers[4] == 9 && numbers[5] == 8 && numbers[6] == 3 && key == 5) {
                    advanceEvent();
                }
                break;
            case 14:
                if (key == 20) {
                    // Confirm is refused while counters[6] + counters[7] is non-zero, unless
                    // vars[87] is 1.
                    if (counters[6] + counters[7] != 0 && vars[87] != 1) {
                        return;
                    }
                    advanceEvent();
                    addItem(6);
                } else if (key == 13) {
                    messageClosed = true;
                }
                break;
            case 15:
                switch (key) {
                    case 13:
                        resumeGame();
                        break;
                    case 16:
                        if (vars[23] > 0) {
                            vars[23]--;
                        }
                        break;
                    case 17:
                        if (vars[23] < 4) {
                            vars[23]++;
                        }
                        break;
                    case 19:
                        state = 16;
                        break;
                    case 20:
                        // A switch can only be toggled if its item (itemFlags[46..50]) is held.
                        if (itemFlags[46 + vars[23]] == 1) {
                            vars[24 + vars[23]] = 1 - vars[24 + vars[23]];
                        }
                        break;
                }
                break;
            case 16:
                switch (key) {
                    case 13:
                        resumeGame();
                        break;
                    case 18:
                        state = 15;
                        break;
                    case 20:
                        playEffect(2);
                        // The five switches form a binary number with vars[24] as the top bit. For
                        // example, 0,1,0,1,1 gives 8 + 2 + 1 = 11. No switch or a single switch
                        // gives result 35. Codes 11 and 20 grant an item, and anything else gives
                        // result 36.
                        code =
                                vars[24] * 16 + (vars[25] << 3) + (vars[26] << 2)
                                + (vars[27] << 1) + vars[28];

                        switch (code) {
                            case 0:
                            case 1:
                            case 2:
                            case 4:
                            case 8:
                            case 16:
                                vars[44] = 35;
                                break;
                            case 11:
                                vars[44] = 9;
                                vars[48] = 1;
                                vars[49] = 52;
                                break;
                            case 20:
                                vars[44] = 9;
                                vars[48] = 1;
                                vars[49] = 49;
                                break;
                            default:
                                vars[44] = 36;
                                break;
                        }

                        // Items are consumed only when the result is not 35.
                        if (vars[44] != 35) {
                            // 扣除已使用的道具
                            for (bitIndex = 0; bitIndex < 5; bitIndex++) {
                                if (vars[24 + bitIndex] == 1) {
                                    vars[24 + bitIndex] = 0;
                                    removeItem(46 + bitIndex);
                                }
                            }
                        }
                        startScene();
                        state = 26;
                        break;
                }
                break;
            case 18:
                switch (key) {
                    case 13:
                        pauseMenuOpen = false;
                        saveSettings();
                        resumeGame();
                        break;
                    case 18:
                        vars[0]--;
                        if (vars[0] < 0) {
                            vars[0] = 4;
                        }
                        break;
                    case 19:
                        vars[0]++;
                        if (vars[0] > 4) {
                            vars[0] = 0;
                        }
                        break;
                    case 20:
                        if (vars[0] == 0) {
                            pauseMenuOpen = false;
                            saveSettings();
                            resumeGame();
                        } else if (vars[0] == 1) {
                            openSoundMenu();
                            state = 82;
                        } else if (vars[0] == 2) {
                            vars[6] = 111;
                            state = 62;
                            openHintList();
                        } else if (vars[0] == 3) {
                            openHelp();
                        } else {
                            openExitConfirm();
                        }
                        break;
                }
                break;
            case 21:
                switch (key) {
                    case 1:
                        vars[30] = 3;
                        prepareEvent();
                        placeActors();
                        state = 22;
                        startDialog();
                        break;
                    case 3:
                        state = 4;
                        break;
                }
                break;
            case 22:
            case 23:
                if (vars[30] < 0 && key == 20) {
                    state = 4;
                }
                break;
            case 25:
            case 26:
                // 情景文字翻页
                if (vars[30] > 0) {
                    return;
                }
                if (key == 20 || key == 19) {
                    if (state == 26) {
                        vars[30] = 2;
                    }
                    // Advances two lines and clamps at the last line vars[4] - 1. Only at the last
                    // line does the scene id in vars[44] choose what follows.
                    vars[45] = vars[45] + 2;
                    if (vars[45] > vars[4] - 1) {
                        vars[45] = vars[4] - 1;
                        if (vars[48] == 1) {
                            state = 35;
                            startDialog();
                            addItem(vars[49]);
                            vars[48] = 0;
                            vars[30] = 2;
                        } else if (vars[44] == 25) {
                            vars[42] = 110;
                            vars[43] = 115;
                            startTextPages();
                        } else if (vars[44] == 30) {
                            vars[42] = 122;
                            vars[43] = 129;
                            startTextPages();
                        } else if (vars[44] == 32) {
                            state = 19;
                        } else if (vars[44] == 8) {
                            vars[42] = 117;
                            vars[43] = 118;
                            startTextPages();
                        } else if (vars[44] == 22) {
                            vars[42] = 120;
                            vars[43] = 120;
                            startTextPages();
                        } else if (vars[44] == 42) {
                            vars[54] = 0;
                            vars[111] = 3;
                            vars[91] = 2;
                            enterRoom();
                        } else if (vars[44] == 6) {
                            startSpecialEvent();
                        } else if (vars[44] == 11) {
                            actorAction[0] = 23;
                            actorFrame[0] = 3;
                            state = 4;
                        } else if (vars[44] == 7) {
                            state = 4;
                        } else if (vars[44] == 33) {
                            vars[71] = -1;
                            state = 4;
                        } else if (vars[44] == 97) {
                            state = 58;
                            startEndingEvent();
                        } else if (vars[44] == 84) {
                            vars[44] = 143;
                            state = 26;
                            startScene();
                        } else if (vars[44] == 143) {
                            vars[44] = 144;
                            state = 26;
                            startScene();
                        } else {
                            state = 4;
                        }
                    }
                }
                break;
            case 27:
                switch (key) {
                    case 18:
                        if (vars[34] > 0) {
                            vars[34]--;
                        }
                        break;
                    case 19:
                        // If the page is still being revealed, the first press completes it by
                        // setting vars[69] to vars[35] + 3. Only later presses scroll.
                        if (vars[69] - 3 < vars[35]) {
                            vars[69] = vars[35] + 3;
                        } else if (vars[34] + vars[35] < vars[4]) {
                            vars[34]++;
                        }
                        break;
                    case 20:
                        resumeGame();
                        break;
                }
                break;
            case 30:
            case 31:
            case 32:
                switch (key) {
                    case 1:
                        if (state == 31) {
                            acceptOffer();
                        } else if (state == 32) {
                            playEffect(2);
                            removeItem(66);
                            vars[44] = 31;
                            state = 26;
                            startScene();
                        } else {
                            state = 29;
                            startDialog();
                        }
                        break;
                    case 3:
                        state = 4;
                        break;
                }
                break;
            case 35:
                if (vars[30] <= 0 && key == 20) {
                    if (vars[49] >= 75 && vars[49] <= 105) {
                        state = 27;
                        refreshPage();
                        return;
                    }
                    resumeGame();
                }
                break;
            case 36:
                if (key == 20) {
                    vars[29] = 958;
                    enterPrologue();
                }
                break;
            case 37:
                if (key == 20) {
                    showNotice(7);
                }
                break;
            case 38:
                if (key == 20) {
                    state = 26;
                    startScene();
                }
                break;
            case 39:
            case 40:
                if (key == 20) {
                    if (state == 40) {
                        advanceEvent();
                    } else {
                        state = 4;
                    }
                }
                break;
            case 41:
                if (key == 20) {
                    if (mapItems[vars[10]] == 71 || mapItems[vars[10]] == 72 || mapItems[vars[10]] == 73
                            || mapItems[vars[10]] == 74) {
                        state = 4;
                        mapItems[vars[10]] = 5;
                        showMessage(803, mapItems[vars[10]], 0);
                    } else {
                        state = 4;
                        showMessage(803, mapItems[vars[10]], 0);
                        mapItems[vars[10]] = 5;
                    }
                }
                break;
            case 42:
            case 43:
                if (key == 20) {
                    // Pages run from vars[42] to vars[43], tracked in vars[70]. The first press
                    // completes the reveal, the next ones step the page. Past the last page, state
                    // 42 starts play, page 129 chains to scene 131, and anything else resumes.
                    if (vars[69] - 3 < vars[35]) {
                        vars[69] = vars[35] + 3;
                    } else if (vars[70] < vars[43]) {
                        vars[70]++;
                        vars[30] = 3;
                        refreshPage();
                    } else if (vars[70] == vars[43]) {
                        if (state == 42) {
                            actorX[0] = 126;
                            state = 5;
                            startLoading();
                        } else if (vars[70] == 129) {
                            vars[44] = 131;
                            state = 26;
                            startScene();
                        } else {
                            stopEffects();
                            resumeGame();
                        }
                    }
                }
                break;
            case 44:
                if (key == 1) {
                    state = 45;
                    refreshPage();
                    initNewGame();
                } else if (key == 3) {
                    openOptions();
                    state = 61;
                }
                break;
            case 45:
                if (key == 20) {
                    gotoTitle();
                }
                break;
            case 46:
                if (key == 20) {
                    // Nine result lines come first. Later presses count vars[69] up to 20 before
                    // the cure menu opens.
                    if (vars[78] < 9) {
                        nextResultLine();
                    } else {
                        vars[69]++;
                        if (vars[69] >= 20) {
                            state = 59;
                            vars[31] = 0;
                            vars[68] = 5;
                            counters[7] = counters[6] = 0;
                            counters[8] = 5;
                            // Splits counters 6..8 into tens and ones digits in numbers[0..5]. For
                            // example, counters[8] = 5 gives numbers[4] = 0 and numbers[5] = 5.
                            // This only holds for values 0..99.
                            for (loopIndex = 0; loopIndex < 3; loopIndex++) {
                                numbers[loopIndex << 1] =
                                        counters[loopIndex + 6] / 10;
                                numbers[(loopIndex << 1) + 1] =
                                        counters[loopIndex + 6] % 10;
                            }
                            musicId = vars[100];
                        }
                    }
                }
                break;
            case 47:
                switch (key) {
                    case 9:
                        if (vars[87] == 1) {
                            loopIndex = 0;
                            while (loopIndex < 3) {
                                ammo[loopIndex] = 99;
                                loopIndex++;
                            }
                            actorHp[0] = 100;
                            setFlags(unlockFlags, 1, 1);
                            addItem(22);
                            addItem(17);
                            addItem(11);
                            addItem(69);
                            addItem(73);
                            addItem(74);
                        }
                        break;
                    case 13:
                        resumeGame();
                        break;
                    case 18:
                        vars[0]--;
                        if (vars[0] < 0) {
                            vars[0] = 4;
                        }
                        break;
                    case 19:
                        vars[0]++;
                        if (vars[0] >= 5) {
                            vars[0] = 0;
                        }
                        break;
                    case 20:
                        switch (vars[0]) {
                            case 0:
                                state = 49;
                                openFileList();
                                break;
                            case 1:
                                state = 48;
                                openMap();
                                break;
                            case 2:
                                state = 51;
                                openKeyList();
                                break;
                            case 3:
                                state = 53;
                                openWeaponList();
                                break;
                            case 4:
                                state = 55;
                                openDetail();
                                break;
                        }
                        break;
                }
                break;
            case 48:
                switch (key) {
                    case 12:
                        resumeGame();
                        break;
                    case 13:
                        // keyCode 10 leaves the whole menu, and any other back key closes only the
                        // list.
                        if (keyCode == 10) {
                            resumeGame();
                        } else {
                            closeList();
                        }
                        break;
                    case 16:
                        if (vars[87] == 1) {
                            vars[91]--;
                            if (vars[91] < 0) {
                                vars[91] = 0;
                            }
                            openMap();
                            return;
                        }
                        // Pans the map by 30 pixels per press. With vars[87] at 1 the keys instead
                        // step the room (vars[111], 1..22) and the position (vars[91], 0..190).
                        vars[95] += 30;
                        break;
                    case 17:
                        if (vars[87] == 1) {
                            vars[91]++;
                            if (vars[91] > 190) {
                                vars[91] = 190;
                            }
                            openMap();
                            return;
                        }
                        vars[95] -= 30;
                        break;
                    case 18:
                        if (vars[87] == 1) {
                            vars[111]++;
                            if (vars[111] > 22) {
                                vars[111] = 22;
                            }
                            vars[91] = 0;
                            loadMapRoom();
                            return;
                        }
                        vars[96] += 30;
                        break;
                    case 19:
                        if (vars[87] == 1) {
                            vars[111]--;
                            if (vars[111] < 1) {
                                vars[111] = 1;
                            }
                            vars[91] = 0;
                            loadMapRoom();
                        }
                        vars[96] -= 30;
                        break;
                }
                break;
            case 49:
                // With the cursor on entry 51, raw keyCode 1 resets vars[76] and 2..10 subtract
                // themselves. Only a 9 that brings the total to -19 sets it to 1. For example, 0,
                // then 10 (giving -10), then 9 (giving -19) sets it to 1.
                if (vars[1] == 51 && keyCode >= 1 && keyCode <= 10) {
                    if (keyCode == 1) {
                        vars[76] = 0;
                    } else {
                        vars[76] -= keyCode;
                        if (keyCode == 9 && vars[76] == -19) {
                            vars[76] = 1;
                        }
                    }
                }
                switch (key) {
                    case 13:
                        if (keyCode == 10) {
                            resumeGame();
                        } else {
                            closeList();
                        }
                        break;
                    // The cursor vars[1] runs 22..52 inside a window vars[6]..vars[7] of vars[36]
                    // rows. For example, with 5 rows showing 22..26, moving to 27 shifts the
                    // window to 23..27.
                    case 18:
                        vars[1]--;
                        if (vars[1] < 22) {
                            vars[1] = 22;
                        } else if (vars[1] < vars[6]) {
                            vars[6] = vars[1];
                            vars[7] = vars[6] + vars[36] - 1;
                        }
                        break;
                    case 19:
                        vars[1]++;
                        if (vars[1] >= 53) {
                            vars[1] = 52;
                        } else if (vars[1] >= vars[7]) {
                            vars[7] = vars[1];
                            vars[6] = vars[7] - vars[36] + 1;
                        }
                        break;
                    case 20:
                        if (itemFlags[vars[1]] == 1 || vars[87] == 1) {
                            state = 50;
                            openDetail();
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
                        if (state == 55) {
                            gotoTitle();
                        }
                        break;
                    case 3:
                        if (state == 55) {
                            state = 47;
                            saveScreen();
                        }
                        break;
                    case 13:
                    case 20:
                        if (keyCode == 10) {
                            switch (state) {
                                case 50:
                                case 52:
                                case 54:
                                    resumeGame();
                                    break;
                                case 63:
                                    returnToMainMenu();
                                    break;
                            }
                            break;
                        }
                        switch (state) {
                            case 50:
                                state = 49;
                                openFileList();
                                break;
                            case 52:
                                state = 51;
                                openKeyList();
                                break;
                            case 54:
                                state = 53;
                                openWeaponList();
                                break;
                            case 55:
                                if (key != 16) {
                                    state = 47;
                                    saveScreen();
                                }
                                break;
                            case 63:
                                state = 62;
                                openHintList();
                                break;
                        }
                        break;
                    case 18:
                        if (vars[34] > 0) {
                            vars[34]--;
                        }
                        break;
                    case 19:
                        if (vars[34] + vars[35] < vars[4]) {
                            vars[34]++;
                        }
                        break;
                }
                break;
            case 51:
                switch (key) {
                    case 13:
                        if (keyCode == 10) {
                            resumeGame();
                        } else {
                            closeList();
                        }
                        break;
                    // Same windowed list for entries 75..105, using vars[38]/vars[39].
                    case 18:
                        vars[3]--;
                        if (vars[3] < 75) {
                            vars[3] = 75;
                        } else if (vars[3] < vars[38]) {
                            vars[38] = vars[3];
                            vars[39] = vars[38] + vars[36] - 1;
                        }
                        break;
                    case 19:
                        vars[3]++;
                        if (vars[3] > 105) {
                            vars[3] = 105;
                        } else if (vars[3] >= vars[39]) {
                            vars[39] = vars[3];
                            vars[38] = vars[39] - vars[36] + 1;
                        }
                        break;
                    case 20:
                        if (itemFlags[vars[3]] == 1 || vars[87] == 1) {
                            state = 52;
                            openDetail();
                        }
                        break;
                }
                break;
            case 53:
                switch (key) {
                    case 13:
                        if (keyCode == 10) {
                            resumeGame();
                        } else {
                            closeList();
                        }
                        break;
                    // Same windowed list for entries 69..75, using vars[40]/vars[41]. Entry 75 is
                    // the recovery item, and entries 69..74 map to weapon slots 0..5.
                    case 18:
                        vars[2]--;
                        if (vars[2] < 69) {
                            vars[2] = 69;
                        } else if (vars[2] < vars[40]) {
                            vars[40] = vars[2];
                            vars[41] = vars[40] + vars[36] - 1;
                        }
                        break;
                    case 19:
                        vars[2]++;
                        if (vars[2] > 75) {
                            vars[2] = 75;
                        } else if (vars[2] >= vars[41]) {
                            vars[41] = vars[2];
                            if (vars[36] < 7) {
                                vars[40] = vars[41] - vars[36] + 1;
                            }
                        }
                        break;
                    case 20:
                        if (vars[2] == 75) {
                            // 使用回复道具
                            if (ammo[3] > 0 && vars[30] <= 0 && actorHp[0] < 100) {
                                actorHp[0] += 50;
                                if (actorHp[0] > 100) {
                                    actorHp[0] = 100;
                                }
                                ammo[3]--;
                                vars[30] = 5;
                            }
                        } else if (itemFlags[vars[2]] == 1) {
                            playEffect(2);
                            vars[114] = vars[2] - 69;
                        }
                        if (itemFlags[vars[2]] == 1 && vars[2] <= 74) {
                            state = 54;
                            openDetail();
                        }
                        break;
                }
                break;
            case 57:
                if (key == 20) {
                    if (vars[30] > 0) {
                        return;
                    }
                    pauseMenuOpen = false;
                    stopEffects();
                    returnToMainMenu();
                }
                break;
            case 60:
                if (key == 20) {
                    returnToMainMenu();
                }
                break;
            case 61:
                switch (key) {
                    case 13:
                        saveSettings();
                        returnToMainMenu();
                        break;
                    case 18:
                        vars[74]--;
                        if (vars[74] < 0) {
                            vars[74] = 2;
                        }
                        break;
                    case 19:
                        vars[74]++;
                        if (vars[74] > 2) {
                            vars[74] = 0;
                        }
                        break;
                    case 20:
                        switch (vars[74]) {
                            case 0:
                                // vars[88] toggles between 0 and 1. Turning it off also stops
                                // effects that are playing.
                                vars[88] = 1 - vars[88];
                                if (vars[88] == 0) {
                                    stopEffects();
                                }
                                break;
                            case 1:
                                // vars[110] cycles 0..2 and is applied at once.
                                vars[110]++;
                                if (vars[110] > 2) {
                                    vars[110] = 0;
                                }
                                applyDisplayOption();
                                openOptions();
                                break;
                            case 2:
                                state = 44;
                                refreshPage();
                                vars[14] = 0;
                                break;
                        }
                        break;
                }
                break;
            case 62:
                switch (key) {
                    case 13:
                        if (pauseMenuOpen) {
                            openPauseMenu();
                        } else {
                            returnToMainMenu();
                        }
                        break;
                    case 18:
                        vars[1]--;
                        if (vars[1] < 111) {
                            vars[1] = 111;
                        }
                        break;
                    case 19:
                        vars[1]++;
                        if (vars[1] > 114) {
                            vars[1] = 114;
                        }
                        break;
                    case 20:
                        state = 63;
                        openDetail();
                        break;
                }
                break;
            case 64:
                if (key == 13) {
                    returnToMainMenu();
                }
                break;
            case 73:
                switch (key) {
                    case 13:
                        vars[14] = -1;
                        returnToMainMenu();
                        break;
                    case 20:
                        // With vars[108] at 99, the prologue pages 100..109 play first. Otherwise
                        // play starts directly in state 5, which loads the sprite packs first.
                        if (vars[108] == 99) {
                            startLoading();
                            stopEffects();
                            state = 42;
                            vars[70] = vars[42] = 100;
                            vars[43] = 109;
                            playEffect(9);
                            refreshPage();
                            return;
                        }
                        stopEffects();
                        actorX[0] = 126;
                        state = 5;
                        startLoading();
                        stopMusic();
                        break;
                }
                break;
            case 75:
                if (key == 20 && vars[30] <= 0) {
                    continueGame();
                }
                break;
            case 76:
                if (key == 13) {
                    openQuitPrompt();
                } else if (key == 20) {
                    gotoTitle();
                }
                break;
            case 77:
                switch (key) {
                    case 13:
                        gotoTitle();
                        break;
                    case 18:
                        vars[14]--;
                        if (vars[14] < 0) {
                            vars[14] = 5;
                        }
                        break;
                    case 19:
                        vars[14]++;
                        if (vars[14] > 5) {
                            vars[14] = 0;
                        }
                        break;
                    case 20:
                        switch (vars[14]) {
                            case 0:
                                if (vars[108] == 99) {
                                    startLoading();
                                    stopEffects();
                                    state = 42;
                                    vars[70] = vars[42] = 100;
                                    vars[43] = 109;
                                    playEffect(9);
                                    refreshPage();
                                    return;
                                }
                                stopEffects();
                                actorX[0] = 126;
                                state = 5;
                                startLoading();
                                stopMusic();
                                break;
                            case 1:
                                state = 64;
                                openInfoPage();
                                break;
                            case 2:
                                openOptions();
                                state = 61;
                                break;
                            case 3:
                                vars[6] = 111;
                                state = 62;
                                openHintList();
                                break;
                            case 4:
                                state = 81;
                                openHelp();
                                break;
                            case 5:
                                openExitConfirm();
                                break;
                        }
                        break;
                }
                break;
            case 78:
                if (key == 1) {
                    try {
                        // Hands a fixed address to the platform. Any failure is printed and the
                        // screen stays open.
                        midlet.platformRequest("http://wap.vendor.example/recommend/Virus/index.asp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                }
                if (key == 13 || key == 3) {
                    returnToMainMenu();
                }
                break;
            case 79:
                if (key == 13 || key == 3) {
                    returnToMainMenu();
                }
                break;
            case 80:
                switch (key) {
                    case 13:
                        if (pauseMenuOpen) {
                            openPauseMenu();
                        } else {
                            returnToMainMenu();
                        }
                        break;
                    case 20:
                        // From the pause menu, confirm returns to the main menu. From the main
                        // menu it saves and ends the MIDlet.
                        if (pauseMenuOpen) {
                            pauseMenuOpen = false;
                            saveSettings();
                            vars[14] = -1;
                            returnToMainMenu();
                            return;
                        }
                        saveSettings();
                        midlet.notifyDestroyed();
                        break;
                }
                break;
            case 81:
                switch (key) {
                    case 13:
                    case 20:
                        if (pauseMenuOpen) {
                            openPauseMenu();
                        } else {
                            returnToMainMenu();
                        }
                        break;
                }
                break;
            case 82:
                switch (key) {
                    case 13:
                        openPauseMenu();
                        break;
                    case 20:
                        if (vars[0] == 0) {
                            vars[88] = 1 - vars[88];
                        } else if (vars[0] == 1) {
                            vars[90] = 1 - vars[90];
                        }
                        break;
                }
                break;
        }
    }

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

            // Exactly 2000 bytes are pulled, whatever the resource's real length. Past the end,
            // read() returns -1, which is stored as the byte 0xFF. If the resource is absent the
            // stream is null, the first read throws, and the catch leaves every size table
            // unfilled.
            int n = 0;
            for (n = 0; n < buffer.length; n++) {
                buffer[n] = (byte) is.read();
            }
            // The file holds one 4-byte record per sprite frame: width, height, then two offset
            // bytes. The k ranges must follow the file's order of sets, and each range size must
            // match the frame count its pack is loaded with in runAssetStage: brand 11 (0..10),
            // proto 126, bmp 97, bmp2 39, doctor 27, knife 23, axe 24, rifle 42, item 13, sword
            // 25, zombie 27 and gun 23. That totals 477 records (1908 bytes). k = 477 falls
            // through every branch, so nothing is read for it.
            for (int k = 0; k < 478; k++) {
                if (k <= 10) {
                    brandWidths[t1] = toUnsigned(buffer[t13++]);
                    brandHeights[t1] = toUnsigned(buffer[t13++]);
                    brandOffsets[t1][0] = toUnsigned(buffer[t13++]);
                    brandOffsets[t1][1] = toUnsigned(buffer[t13++]);
                    t1++;
                } else if (k <= 136) {
                    protoWidths[t2] = toUnsigned(buffer[t13++]);
                    protoHeights[t2] = toUnsigned(buffer[t13++]);
                    protoOffsets[t2][0] = toUnsigned(buffer[t13++]);
                    protoOffsets[t2][1] = toUnsigned(buffer[t13++]);
                    t2++;
                } else if (k <= 233) {
                    bmpWidths[t3] = toUnsigned(buffer[t13++]);
                    bmpHeights[t3] = toUnsigned(buffer[t13++]);
                    bmpOffsets[t3][0] = toUnsigned(buffer[t13++]);
                    bmpOffsets[t3][1] = toUnsigned(buffer[t13++]);
                    t3++;
                } else if (k <= 272) {
                    bmp2Widths[t4] = toUnsigned(buffer[t13++]);
                    bmp2Heights[t4] = toUnsigned(buffer[t13++]);
                    bmp2Offsets[t4][0] = toUnsigned(buffer[t13++]);
                    bmp2Offsets[t4][1] = toUnsigned(buffer[t13++]);
                    t4++;
                } else if (k <= 299) {
                    doctorWidths[t5] = toUnsigned(buffer[t13++]);
                    doctorHeights[t5] = toUnsigned(buffer[t13++]);
                    doctorOffsets[t5][0] = toUnsigned(buffer[t13++]);
                    doctorOffsets[t5][1] = toUnsigned(buffer[t13++]);
                    t5++;
                } else if (k <= 322) {
                    knifeWidths[t6] = toUnsigned(buffer[t13++]);
                    knifeHeights[t6] = toUnsigned(buffer[t13++]);
                    knifeOffsets[t6][0] = toUnsigned(buffer[t13++]);
                    knifeOffsets[t6][1] = toUnsigned(buffer[t13++]);
                    t6++;
                } else if (k <= 346) {
                    axeWidths[t7] = toUnsigned(buffer[t13++]);
                    axeHeights[t7] = toUnsigned(buffer[t13++]);
                    axeOffsets[t7][0] = toUnsigned(buffer[t13++]);
                    axeOffsets[t7][1] = toUnsigned(buffer[t13++]);
                    t7++;
                } else if (k <= 388) {
                    rifleWidths[t8] = toUnsigned(buffer[t13++]);
                    rifleHeights[t8] = toUnsigned(buffer[t13++]);
                    rifleOffsets[t8][0] = toUnsigned(buffer[t13++]);
                    rifleOffsets[t8][1] = toUnsigned(buffer[t13++]);
                    t8++;
                } else if (k <= 401) {
                    itemWidths[t9] = toUnsigned(buffer[t13++]);
                    itemHeights[t9] = toUnsigned(buffer[t13++]);
                    itemOffsets[t9][0] = toUnsigned(buffer[t13++]);
                    itemOffsets[t9][1] = toUnsigned(buffer[t13++]);
                    t9++;
                } else if (k <= 426) {
                    swordWidths[t10] = toUnsigned(buffer[t13++]);
                    swordHeights[t10] = toUnsigned(buffer[t13++]);
                    swordOffsets[t10][0] = toUnsigned(buffer[t13++]);
                    swordOffsets[t10][1] = toUnsigned(buffer[t13++]);
                    t10++;
                } else if (k <= 453) {
                    zombieWidths[t11] = toUnsigned(buffer[t13++]);
                    zombieHeights[t11] = toUnsigned(buffer[t13++]);
                    zombieOffsets[t11][0] = toUnsigned(buffer[t13++]);
                    zombieOffsets[t11][1] = toUnsigned(buffer[t13++]);
                    t11++;
                } else if (k <= 476) {
                    gunWidths[t12] = toUnsigned(buffer[t13++]);
                    gunHeights[t12] = toUnsigned(buffer[t13++]);
                    gunOffsets[t12][0] = toUnsigned(buffer[t13++]);
                    gunOffsets[t12][1] = toUnsigned(buffer[t13++]);
                    t12++;
                }
                // Collects garbage and pauses every 30 records (k = 0, 30, 60 ...) so the parse
                // does not hold the CPU in one burst.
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

    public void loadDataFiles() {
        byte[] buffer = new byte[5600];
        int pos = 0;
        // All four files share one try block, so a failure in any file leaves it and every later
        // file unread.
        try {
            // 读取内容
            InputStream is = getClass().getResourceAsStream("data1.dat");

            int n = 0;
            for (n = 0; n < buffer.length; n++) {
                buffer[n] = (byte) is.read();
            }

            // Uses the first 5580 bytes (2 rows of 2790) of the 5600 read. Each file below is read
            // into a buffer slightly larger than what is copied out: 1050 of 1100, 955 of 1000 and
            // 320 of 350.
            for (int i = 0; i < 2; i++) {
                for (int j = 0; j < 2790; j++) {
                    mapData[i][j] = buffer[pos++];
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
                tileData[i] = buffer[pos++];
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
                eventData[i] = buffer[pos++];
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
                scriptData[i] = buffer[pos++];
            }
            is.close();
            is = null;

            System.gc();

        } catch (Exception ex) {
        }
    }

    public void playerUpdate(Player player, String event, Object eventData) {
        // Stops the player once its media has finished.
        if (event.equals(PlayerListener.END_OF_MEDIA)) {
            stopPlayer();
        }
    }

    public void showNotify() {
        repaint();
    }

    public void hideNotify() {
        handleHide();
    }

    public boolean pendingBack = false;

    /**
     * Runs when the canvas is hidden. Play is paused, and during asset loading the pause is
     * deferred through pendingBack so the load keeps running.
     */
    public void handleHide() {
        stopPlayer();
        if (state == 4) {
            openPauseMenu();
        } else if (state == 83) {
            pendingBack = true;
        }
    }

    /**
     * 绘制状态78的提示画面
     */
    public void drawInfoScreen() {
        // Lines are centred on x 88, 18 pixels apart. The last line offers keys 1 and 3, which the
        // state 78 key handler acts on.
        bufferGraphics.setColor(0x000000);
        bufferGraphics.fillRect(0, 0, 240, 320);
        bufferGraphics.setColor(0xffffff);
        bufferGraphics.setFont(font);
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
