import com.hellomoto.fullscreen.FullCn;

import java.io.DataInputStream;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Abstract screen whose menus, lists and result pages all draw from shared static state, mostly
 * the slots of flags. The paint methods reuse the scratch fields curType, dialogX, loopIndex and
 * loopIndex2, so a value held in one of them does not survive a call to another paint method.
 */
public abstract class GameScreen extends FullCn
{
    public static Image imageBuffer1;
    public Image background = null;
    public static boolean active;
    public static boolean paused;
    public DataInputStream dataStream;
    public static int[] flags = new int[118];
    public int[] blockers;
    public int[] extra;
    public int[] options;
    public static final String[] itemNames = new String[124];
    public static final String[] hints = new String[59];
    public static final String[] labelTexts = new String[124];
    public static final String[] labels = new String[36];
    public static byte[] tileData = new byte[955];
    public static int[] endTable;
    public static int[] animStarts;
    public static int[] activeFlag;
    public static int countB;
    public static int rowIndex;
    public static int[] cellTable2;
    public static int[][] frameTable;
    public static int[] enemyIndex;
    public static int centerX;
    public static int centerY;
    public static int idleFrames;
    public static int screenState;
    public static int tick;
    public static int activeCount;
    public static int actionKey;
    public static int[] classCounts;
    public static int[] bossFlags;
    public static int[] clock;
    public static int panelX;
    public static int panelY;
    public static int clipRight;
    public static int bottomY;
    public static int panelWidth;
    public static int height;
    public static int dragOffset;
    public static int textX;
    public static int textY;
    public static int animTimer;
    public static int loopIndex;
    public static int dialogX;
    public static int curType;
    public static int barHeight;
    public static int absDeltaY;
    public static int drawX;
    public static int drawY;
    public static int loopIndex2;
    public static Image[] currentSet;
    public static int currentFrame;
    public static Image[] uiImages;
    public static Image[] aboutImages;
    public static Image[] bullets;
    public static int[][] animTable;
    public static int[] cursorWidths;
    public static int[] gridFlags;
    public static int[][] colliders;
    public Graphics graphics;
    public final Font smallFont2;
    public static final Font titleFont;
    public static final Font hudFont;
    public String[] helpLines;
    public String currentText;
    public String title;
    public static boolean musicPlaying;
    public static boolean loaded;
    public static boolean fullscreenFlag;
    public int cursorIndex;
    public static final int[] palette;
    public static final String[] helpTexts;
    public static int[] lookup;
    public static int counter;

    public void paintList()
    {
        if (screenState == 54)
        {
            paintLevelList();
        }
        else if (screenState == 55)
        {
            drawTabs();
        }
        else if (screenState == 51 || screenState == 52)
        {
            paintScrollable();
        }
        else if (screenState == 53)
        {
            paintLevelList();
        }
        else if (screenState == 62)
        {
            paintScrollList();
        }
        else
        {
            paintSelectList();
        }

        // State 55 places the text box at the tab origin itself. Every other state shifts it right
        // by a full panel width.
        if (screenState != 55)
        {
            dialogX = flags[12] + 4 + panelWidth;
        }
        else
        {
            dialogX = flags[12] + 3;
        }

        if (screenState == 62)
        {
            graphics.setFont(hudFont);
            setTextStyle(titleFont, 3, 4, 1);
            graphics.drawString("Help", (panelX + panelWidth) - 112, (centerY - 112) + 10, 0);
            graphics.setFont(smallFont2);
        }

        setColorRgb(0, 0, 0);
        // The black title strip spans panelY + 5 to panelY + 19, which is one 20-pixel row less
        // its margins.
        fillRoundBox(dialogX, panelY + 5, (dialogX + panelWidth) - 5, ((panelY + 20) + 6) - 7, 2);
        setTextStyle(hudFont, 1, 4, 2);
        drawTextAt(dialogX + 4, panelY + 6, itemNames[flags[37]]);
        setTextStyle(hudFont, 3, 4, 2);

        // Draws flags[35] lines starting at helpLines[flags[34]], so flags[34] + flags[35] must
        // stay within helpLines.
        for (loopIndex = 0; loopIndex < flags[35]; ++loopIndex)
        {
            drawText(dialogX + 6, (25 + panelY) + loopIndex * 20, helpLines[loopIndex + flags[34]]);
        }

        // Scroll bar: white track, then the black thumb at the current scroll position
        if ((flags[1] != 115 || screenState != 63) && flags[4] != 0 && (screenState == 50 || screenState == 63 || screenState == 52 || screenState == 54))
        {
            // Pixels per line, in integers. With flags[36] = 5 visible rows and flags[4] = 10
            // lines this gives 100 / 10 = 10, so the track ends at panelY + 122 and the thumb is
            // 50 high. The flags[4] != 0 test above is what keeps this division from throwing.
            curType = flags[36] * 20 / flags[4];
            barHeight = flags[36] * curType;

            // The bar is drawn only when there are more lines than visible rows. Otherwise the
            // whole text fits and no track appears.
            if (flags[36] < flags[4])
            {
                setColorRgb(255, 255, 255);
                drawVLine((dialogX + panelWidth) - 7, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 8, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 9, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 10, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 11, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 12, panelY + 26, (panelY + 22) + flags[4] * curType);
                drawVLine((dialogX + panelWidth) - 13, panelY + 26, (panelY + 22) + flags[4] * curType);
                setColorRgb(0, 0, 0);
                // The thumb's top follows the first shown line, flags[34], at curType pixels per
                // line.
                drawVLine((dialogX + panelWidth) - 8, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 9, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 10, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 11, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
                drawVLine((dialogX + panelWidth) - 12, (panelY + 27) + flags[34] * curType, (panelY + 21) + flags[34] * curType + barHeight);
            }
        }

        if (screenState == 53)
        {
            drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        }

        if (screenState != 61 && screenState != 62 && screenState != 51 && screenState != 49 && screenState != 53)
        {
            barHeight = 71;
            setColorRgb(192, 192, 192);
            graphics.fillRect(0, 194, 240, 14);
            drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        }
    }

    /**
     * Fits a window of flags[36] rows, flags[6] to flags[7], inside entries 22 to 52, and pulls
     * the cursor flags[1] into it. For example, flags[36] = 8 and flags[6] = 50 give flags[7] =
     * 57. That is past 52, so the window becomes 45 to 52.
     */
    public void clampCursor()
    {
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[6] < 22)
        {
            flags[6] = 22;
        }

        flags[7] = flags[6] + flags[36] - 1;

        if (flags[7] >= 53)
        {
            flags[7] = 52;
            flags[6] = (flags[7] - flags[36]) + 1;
        }

        if (flags[1] < flags[6])
        {
            flags[1] = flags[6];
        }
        else if (flags[1] > flags[7])
        {
            flags[1] = flags[7];
        }
    }

    public void paintSelectList()
    {
        drawTabs();
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        drawVLine((curType + panelWidth) - 3, 4, (panelY + height) - 4);

        // An arrow marks more entries above the window. At the first entry, 22, a plain rule is
        // drawn instead.
        if (flags[6] != 22)
        {
            drawImage((curType + dragOffset) - 4, panelY + 10, uiImages, 26);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, panelY + 15);
        }

        loopIndex = flags[6];

        while (loopIndex <= flags[7])
        {
            // Each row is 20 pixels below the previous, counted from the window's first entry.
            dialogX = panelY + (loopIndex - flags[6]) * 20;

            if (loopIndex == flags[1])
            {
                setColorRgb(0, 0, 0);
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (30 + dialogX) + 6 - 5, 2);
                setTextStyle(hudFont, 1, 4, 2);
                drawImage((curType + panelWidth) - 11, 24 + dialogX, uiImages, 51);
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            // Entries not yet enabled in options show hints[0] in place of their name, unless
            // flags[87] is 1.
            if (options[loopIndex] == 1 || flags[87] == 1)
            {
                drawTextAt(curType + 2, 19 + dialogX, itemNames[loopIndex]);
            }
            else
            {
                drawTextAt(curType + 2, 19 + dialogX, hints[0]);
            }

            ++loopIndex;
        }

        dialogX = panelY + (loopIndex - flags[6]) * 20;

        // Likewise, an arrow below unless the window already ends on the last entry, 52.
        if (flags[7] != 52)
        {
            drawImage((curType + dragOffset) - 4, 18 + dialogX + 2, uiImages, 27);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, 18 + dialogX);
        }

        drawImage(panelX + 67, panelY + height, uiImages, 56);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
    }

    public void showConfirm()
    {
        fillScreenRgb(0, 0, 0);
        setMode(13);
        screenState = 81;
        setTextStyle(titleFont, 0, 4, 1);
    }

    public void paintAbout()
    {
        setColorRgb(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setFont(hudFont);
        setTextStyle(titleFont, 0, 4, 1);
        graphics.drawString("About", (panelX + panelWidth) - 112, centerY - 97, 0);
        graphics.setFont(smallFont2);
        drawImage((panelX + panelWidth) - 90, (panelY + height) - 150, uiImages, 6);
        setTextStyle(titleFont, 0, 4, 1);
        graphics.drawString(Midlet.version, (panelX + panelWidth) - 112 - 5, centerY - 22, 0);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 21, aboutImages, 5);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 21, aboutImages, 6);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 25, aboutImages, 7);
        drawImage((panelX + panelWidth) - 82 - 5, centerY + 27, aboutImages, 8);
        drawImage((panelX + panelWidth) - 60 - 5, centerY + 82, aboutImages, 0);
        drawImage((panelX + panelWidth) - 67, (panelY + height) - 0, uiImages, 55);
    }

    public void prepareResults()
    {
        idleFrames = 200;

        switch (screenState)
        {
            case 64:
                fillScreenRgb(0, 0, 0);
                setMode(13);
                curType = 0;

                // Completion percentage: set bits of both tables, weighted differently
                for (loopIndex = 0; loopIndex < 113; ++loopIndex)
                {
                    if (getBit(extra, loopIndex) == 1)
                    {
                        curType += 3;
                    }
                }

                // Weighted sum: 3 per set bit in the first 113 of extra, less 6, plus 1 per set
                // bit in the first 191 of blockers. For example, 10 and 20 set bits give 30 - 6 +
                // 20 = 44, and 44 * 10 / 52 = 8 after integer truncation.
                curType -= 6;

                for (loopIndex = 0; loopIndex < 191; ++loopIndex)
                {
                    if (getBit(blockers, loopIndex) == 1)
                    {
                        ++curType;
                    }
                }

                flags[99] = curType * 10 / 52;
                flags[99] += flags[101];

                // When flags[108] is 99, the figure is forced to 0, bonus included.
                if (flags[108] == 99)
                {
                    flags[99] = 0;
                }

                currentText = pickOr(currentText, labels[3]);
                wrapText();

                // The bonus flags[101] is already counted in flags[99]. Here it is also appended
                // to the second line as " (+n)".
                if (flags[76] == 1)
                {
                    currentText = joinText(currentText, " (+%d)", flags[101]);
                    helpLines[1] = concat(helpLines[1], currentText);
                }

                setTextStyle(titleFont, 1, 4, 1);
                break;

            case 78:
            case 79:
                currentText = pickOr(currentText, labelTexts[122]);
                wrapText();
                setTextStyle(hudFont, 1, 4, 1);
                break;
        }

        flags[34] = 0;

        // Shown rows are the smaller of the line count flags[4] and the capacity flags[36].
        if (flags[4] < flags[36])
        {
            flags[35] = flags[4];
        }
        else
        {
            flags[35] = flags[36];
        }

        textX = centerX;
        // Centres the text block vertically. For example, 4 rows at 20 pixels each put textY at
        // centerY - 40.
        textY = centerY - flags[35] * 20 / 2;
        flags[69] = 0;
    }

    public void paintResults()
    {
        // Frame counter since prepareResults reset it to 0. It drives the per-row fade below.
        ++flags[69];
        drawState(cursorIndex);

        for (loopIndex = 0; loopIndex < flags[35]; ++loopIndex)
        {
            // The level passed to setVolume drops by one per frame and stays within 3 to 6. Each
            // row lags by its index, so on frame 2 row 0 gets 4 and row 1 gets 5.
            curType = loopIndex + 6 - flags[69];

            if (curType < 3)
            {
                curType = 3;
            }
            else if (curType > 6)
            {
                curType = 6;
            }

            setVolume(curType);
            graphics.setFont(hudFont);
            graphics.drawString(labelTexts[2], (panelX + panelWidth) - 112, centerY - 97, 0);
            setTextStyle(titleFont, 1, 4, 1);
            drawText(textX, textY - 10, helpLines[0]);
            drawText(textX, textY + 5, (new StringBuffer()).append("").append(flags[99]).append("%").toString());
            drawText(textX, textY + 25, helpLines[1]);
            drawText(textX - 15, textY + 45, (new StringBuffer()).append("").append(clock[0]).append(":").toString());
            drawText(textX, textY + 45, (new StringBuffer()).append("").append(clock[1]).append(":").toString());
            drawText(textX + 15, textY + 45, (new StringBuffer()).append("").append(clock[2]).toString());
            setTextStyle(titleFont, 1, 4, 1);
        }

        setVolume(2);

        if (screenState == 64)
        {
            drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        }

        onSuspend();
        setVolume(3);
    }

    public void showMessage()
    {
        setColorRgb(0, 0, 0);
        drawBoxAt(panelX, panelY, panelX + panelWidth, panelY + height, 2);
        screenState = 82;
        setTextStyle(titleFont, 0, 4, 1);
        // Resets the highlighted line to the first.
        flags[0] = 0;
    }

    public void paintSettings()
    {
        setColorRgb(0, 0, 0);
        graphics.fillRect(0, 0, 240, 320);
        graphics.setFont(hudFont);
        setTextStyle(titleFont, 0, 4, 1);
        graphics.drawString("Settings", (panelX + panelWidth) - 120, centerY - 97, 0);
        graphics.setFont(smallFont2);
        setTextStyle(titleFont, 1, 4, 1);
        currentText = pickOr(currentText, labels[12]);
        wrapText();

        if (flags[88] == 1)
        {
            helpLines[0] = concat(helpLines[0], labelTexts[12]);
        }
        else
        {
            helpLines[0] = concat(helpLines[0], labelTexts[11]);
        }

        if (flags[90] == 1)
        {
            helpLines[1] = concat(helpLines[1], labelTexts[14]);
        }
        else
        {
            helpLines[1] = concat(helpLines[1], labelTexts[13]);
        }

        setTextStyle(titleFont, 0, 4, 1);

        for (int i = 0; i < 1; ++i)
        {
            // The line at index flags[0] is skipped while animTimer is 0, so the selected line
            // blinks.
            if (flags[0] != i || animTimer != 0)
            {
                drawTextAt(centerX, centerY - 5 + i * 16, helpLines[i]);
            }
        }

        drawImage(panelX + 67, panelY + height, uiImages, 54);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        onSuspend();
    }

    public void showOptions()
    {
        setColorRgb(0, 0, 0);
        drawBoxAt(panelX, panelY, panelX + panelWidth, panelY + height, 2);
        setMode(7);
        screenState = 18;
        setTextStyle(titleFont, 0, 4, 1);
        // Resets the highlighted line to the first.
        flags[0] = 0;
    }

    public void paintOptions()
    {
        drawState(cursorIndex);
        currentText = pickOr(currentText, labels[13]);
        wrapText();
        setTextStyle(titleFont, 0, 4, 1);

        for (loopIndex2 = 0; loopIndex2 < 5; ++loopIndex2)
        {
            // Same blink as in paintSettings: the selected line is hidden while animTimer is 0.
            if (flags[0] != loopIndex2 || animTimer != 0)
            {
                drawTextAt(centerX, centerY - 45 + loopIndex2 * 18, helpLines[loopIndex2]);
            }
        }

        drawImage(panelX + 67, panelY + height, uiImages, 54);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        onSuspend();
    }

    public void resetMessages()
    {
        screenState = 61;
        flags[4] = 0;

        // Passes each of the first 25 lines to onMessage, then blanks it. This leaves flags[4] at
        // 25, so helpLines needs at least 25 slots.
        while (flags[4] < 25)
        {
            onMessage(helpLines[flags[4]], 0);
            helpLines[flags[4]] = "";
            ++flags[4];
        }

        textX = centerX;

        // The selection index flags[74] is kept within 0 to 5. Both the offset below and
        // paintSettingsMenu rely on that range.
        if (flags[74] < 0)
        {
            flags[74] = 0;
        }
        else if (flags[74] > 5)
        {
            flags[74] = 5;
        }

        textY = (centerY - 111) - 15;
        // Starting list offset. For example, flags[74] = 2 gives (5 - 2) * 15 = 45.
        // paintSettingsMenu eases toward the same formula, so the list starts at rest.
        flags[18] = (5 - flags[74]) * 15;
        fillScreenRgb(0, 0, 0);
        setColorRgb(0, 0, 0);
        fillRectangle(panelX, panelY, clipRight, bottomY);
        // Counts up to 0 across the next two menu frames: setVolume(5) on the first, 4 on the
        // second, then 4 only at random.
        flags[30] = -2;
        setMode(8);
        setTextStyle(titleFont, 3, 4, 1);
        paintSettingsMenu();
        onSuspend();
    }

    public void paintSoundToggle()
    {
        if (active)
        {
            currentText = pickOr(currentText, labels[6]);
        }
        else
        {
            currentText = pickOr(currentText, labels[5]);
        }

        wrapText();
        drawFrame(27, 84, 145, 130);

        for (int i = 0; i < flags[4]; ++i)
        {
            drawText(91, 94 + i * 14, helpLines[i]);
        }
    }

    public void paintSettingsMenu()
    {
        setColorRgb(0, 0, 0);
        drawState(cursorIndex);
        // Cursor target: 37 pixels per menu row below textY.
        flags[16] = textY + 37 * flags[74];
        flags[19] = (5 - flags[74]) * 15;

        // Ease the cursor and the list offset toward their targets
        if (flags[15] != flags[16])
        {
            // Halves the remaining gap each frame. For example, from 80 toward 100 it moves to 90,
            // then 95. A gap of 1 divides to 0, so the target is reached exactly.
            flags[15] = flags[16] - (flags[16] - flags[15]) / 2;
        }

        if (flags[18] != flags[19])
        {
            // Keeps two thirds of the gap each frame. For example, from 0 toward 45 it moves to
            // 15, then 25. A gap of 1 gives 2 / 3 = 0, so this one also lands on its target.
            flags[18] = flags[19] - ((flags[19] - flags[18]) << 1) / 3;
        }

        if (flags[30] == -2)
        {
            setVolume(5);
        }
        else if (flags[30] == -1)
        {
            setVolume(4);
        }
        else if (randomRange(0, 100) < 5)
        {
            setVolume(4);
        }

        // Small random jitter around the cursor position on every paint.
        drawX = centerX + randomRange(-2, 3);
        drawY = flags[15] + randomRange(-1, 2) + flags[18] + 30;
        currentSet = uiImages;
        currentFrame = 19;
        drawFrames();
        setVolume(3);
        graphics.setFont(hudFont);
        setTextStyle(titleFont, 0, 4, 1);
        graphics.drawString("Settings", (panelX + panelWidth) - 120, centerY - 97, 0);
        graphics.setFont(smallFont2);

        // Counts -2 up to 0 and stays there. This is the once-per-frame step that the setVolume
        // choice above depends on.
        if (flags[30] < 0)
        {
            ++flags[30];
        }

        absDeltaY = flags[17] + centerX;

        for (loopIndex2 = 0; loopIndex2 < 4; ++loopIndex2)
        {
            curType = textY + 37 * loopIndex2 + flags[18] + 30;
            currentText = pickOr(currentText, labelTexts[7 + loopIndex2]);
            setTextStyle(titleFont, 3, 4, 1);

            // The first two rows draw a value under the label: row 0 shows labelTexts[14] or [13]
            // depending on flags[88], and row 1 shows labelTexts[15 + flags[110]]. The other two
            // rows are labels only, so they are drawn centred in their slot.
            if (loopIndex2 < 2)
            {
                drawTextAt(absDeltaY, curType - 13, currentText);

                if (loopIndex2 == 0 && flags[88] == 1)
                {
                    currentText = pickOr(currentText, labelTexts[14]);
                }
                else if (loopIndex2 == 1)
                {
                    currentText = pickOr(currentText, labelTexts[15 + flags[110]]);
                }
                else
                {
                    currentText = pickOr(currentText, labelTexts[13]);
                }

                drawTextAt(absDeltaY, curType + 2 - 1, currentText);
            }
            else
            {
                drawTextAt(absDeltaY, curType - 8, currentText);
            }
        }

        setVolume(2);
        drawImage(panelX + 67, panelY + height, uiImages, 56);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
        onSuspend();
        setVolume(3);
    }

    /**
     * Fixed four-entry window, 111 to 114, with the cursor flags[1] clamped into it. flags[0] is
     * set to 2 before the panel is drawn.
     */
    public void setupSlider()
    {
        flags[0] = 2;
        drawPanel();
        flags[13] = -1 + panelX;
        flags[12] = flags[13] + 10;
        flags[6] = 111;
        flags[7] = flags[6] + 3;

        if (flags[1] < flags[6])
        {
            flags[1] = flags[6];
        }
        else if (flags[1] > flags[7])
        {
            flags[1] = flags[7];
        }
    }

    public void paintScrollList()
    {
        drawTabs();
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        drawVLine((curType + panelWidth) - 4, panelY + 6, (panelY + height) - 6);

        for (loopIndex = flags[6]; loopIndex <= flags[7]; ++loopIndex)
        {
            dialogX = panelY + (loopIndex - flags[6]) * 20 + 10;

            if (loopIndex == flags[1])
            {
                setColorRgb(0, 0, 0);
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (32 + dialogX) + 6 - 7, 2);
                setTextStyle(hudFont, 1, 4, 2);
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            drawTextAt(curType + 2, 19 + dialogX, itemNames[loopIndex]);
        }
    }

    /**
     * Window of flags[36] rows, flags[38] to flags[39], kept inside entries 75 to 105. If the end
     * passes 105, the start is pulled back to keep the full row count.
     */
    public void clampScroll()
    {
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[38] < 75)
        {
            flags[38] = 75;
        }

        flags[39] = flags[38] + flags[36] - 1;

        if (flags[39] > 105)
        {
            flags[39] = 105;
            flags[38] = (flags[39] - flags[36]) + 1;
        }
    }

    public void paintScrollable()
    {
        drawTabs();
        curType = flags[12] + 4;
        setColorRgb(0, 0, 0);
        drawVLine((curType + panelWidth) - 3, panelY + 4, (panelY + height) - 4);

        if (flags[38] != 75)
        {
            drawImage((curType + dragOffset) - 4, panelY + 10, uiImages, 26);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, panelY + 15);
        }

        loopIndex = flags[38];

        while (loopIndex <= flags[39])
        {
            dialogX = panelY + (loopIndex - flags[38]) * 20;

            // The highlight here follows flags[3], not flags[1].
            if (loopIndex == flags[3])
            {
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (30 + dialogX) + 6 - 5, 2);
                setTextStyle(hudFont, 1, 4, 2);
                drawImage((curType + panelWidth) - 11, 24 + dialogX, uiImages, 51);
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            // Entries from 111 on always show their name, whether or not they are enabled.
            if (options[loopIndex] == 1 || loopIndex >= 111 || flags[87] == 1)
            {
                drawTextAt(curType + 2, 19 + dialogX, itemNames[loopIndex]);
            }
            else
            {
                drawTextAt(curType + 2, 19 + dialogX, hints[0]);
            }

            ++loopIndex;
        }

        dialogX = panelY + (loopIndex - flags[38]) * 20;

        if (flags[39] != 105)
        {
            drawImage((curType + dragOffset) - 4, 18 + dialogX + 2, uiImages, 27);
        }
        else
        {
            drawHLine(curType + 1, (curType + panelWidth) - 9, 18 + dialogX);
        }

        drawImage(panelX + 67, panelY + height, uiImages, 56);
        drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
    }

    /**
     * Window over entries 69 to 75, showing at most 7 rows. For example, flags[36] = 10 gives a
     * span of 6, so 69 to 75. flags[36] = 3 gives 69 to 71 from the start.
     */
    public void clampViewport()
    {
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[40] < 69)
        {
            flags[40] = 69;
        }

        if (flags[36] > 7)
        {
            curType = 6;
        }
        else
        {
            curType = flags[36] - 1;
        }

        flags[41] = flags[40] + curType;

        if (flags[41] > 75)
        {
            flags[41] = 75;
            flags[40] = flags[41] - curType;
        }
    }

    public void paintLevelList()
    {
        // flags[30] counts down to 0 here, one step per paint.
        if (flags[30] > 0)
        {
            --flags[30];
        }

        drawTabs();
        curType = flags[12] + 4;
        drawVLine((curType + panelWidth) - 3, panelY + 4, (panelY + height) - 4);

        if (flags[40] != 69)
        {
            drawImage((curType + dragOffset) - 4, panelY + 10, uiImages, 26);
        }
        else
        {
            setColorRgb(0, 0, 0);
            drawHLine(curType + 1, (curType + panelWidth) - 9, panelY + 15);
        }

        loopIndex = flags[40];

        while (loopIndex <= flags[41])
        {
            dialogX = panelY + (loopIndex - flags[40]) * 20;

            if (loopIndex == flags[2])
            {
                setColorRgb(0, 0, 0);
                fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, (30 + dialogX) + 6 - 5, 2);
                setTextStyle(hudFont, 1, 4, 2);

                if (options[loopIndex] == 1)
                {
                    setColorRgb(192, 192, 192);
                    fillRectangle(panelX - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage(panelX + 67, panelY + height, uiImages, 54);
                    fillRectangle((panelX + panelWidth) - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
                }

                // Entry 75 redraws the bottom buttons even when it is not enabled in options.
                if (flags[2] == 75)
                {
                    fillRectangle(panelX - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage(panelX + 67, panelY + height, uiImages, 54);
                    fillRectangle((panelX + panelWidth) - 67, (panelY + height) - 13, panelX + panelWidth, panelY + height);
                    drawImage((panelX + panelWidth) - 67, panelY + height, uiImages, 55);
                }
            }
            else
            {
                setTextStyle(hudFont, 3, 4, 2);
            }

            // Entry 75 never takes this branch, even when enabled. It always shows its count with
            // the locked-name text below.
            if (options[loopIndex] == 1 && loopIndex != 75)
            {
                // Highlight the entry that is currently equipped
                if (flags[114] + 69 == loopIndex)
                {
                    setColorRgb(128, 128, 128);
                    fillRoundBox(curType, 18 + dialogX, (curType + panelWidth) - 8, ((30 + dialogX) + 6), 2);
                }

                if (flags[114] + 69 == loopIndex || loopIndex == flags[2])
                {
                    setTextStyle(hudFont, 1, 4, 2);
                }
                else
                {
                    setTextStyle(hudFont, 3, 4, 2);
                }

                // Entries 72 to 75 carry counts, classCounts[0] to [3], appended as " x n". On
                // state 53 the enabled ones use their own name.
                if (loopIndex >= 72 && screenState == 53)
                {
                    currentText = pickOr(currentText, itemNames[loopIndex]);
                    currentText = concat(currentText, " x ");
                    title = joinText(title, currentText, classCounts[loopIndex - 72]);
                    drawTextAt(curType + 17, 19 + dialogX, title);
                }
                else
                {
                    drawTextAt(curType + 17, 19 + dialogX, itemNames[loopIndex]);
                }
            }
            else
            {
                setTextStyle(hudFont, 2, 4, 2);

                if (loopIndex >= 72)
                {
                    // Entry 75 is drawn in the normal style once classCounts[3] is positive,
                    // unless it is the selected row.
                    if (loopIndex == 75 && classCounts[3] > 0 && flags[2] != loopIndex)
                    {
                        setTextStyle(hudFont, 3, 4, 2);
                    }

                    // The not-yet-enabled counted entries use itemNames[116] to [119] for their
                    // names.
                    currentText = pickOr(currentText, itemNames[116 + (loopIndex - 72)]);
                    currentText = concat(currentText, " x ");
                    title = joinText(title, currentText, classCounts[loopIndex - 72]);
                    drawTextAt(curType + 17, 19 + dialogX, title);
                }
                else
                {
                    drawTextAt(curType + 17, 19 + dialogX, hints[0]);
                }
            }

            ++loopIndex;
        }

        dialogX = panelY + (loopIndex - flags[40]) * 20;

        if (flags[41] != 75)
        {
            drawImage((curType + centerX) - 4, 18 + dialogX, uiImages, 27);
        }
        else
        {
            setColorRgb(0, 0, 0);
            drawHLine(curType + 1, (curType + panelWidth) - 9, 18 + dialogX);
        }
    }

    public void layoutItem()
    {
        flags[65] = flags[111];
        flags[64] = flags[91];
        drawPanel();
        flags[13] = -1 + panelX;

        if (flags[111] == flags[65])
        {
            // Each tileData record is 5 bytes, with entry n starting at n * 5. Bytes 2 and 3 are
            // scaled by 28 and 13 and halved to offset the item from its centre. For example, byte
            // 2 = 3 shifts it left by 42.
            flags[95] = dragOffset - frameTable[flags[64]][0] - safeByteAt(tileData, flags[64] * 5 + 2) * 28 / 2;
            flags[96] = centerY - frameTable[flags[64]][1] - safeByteAt(tileData, flags[64] * 5 + 3) * 13 / 2;
        }
        else
        {
            flags[95] = (dragOffset - frameTable[0][0]) - safeByteAt(tileData, 2) * 28 / 2;
            flags[96] = centerY - frameTable[0][1] - safeByteAt(tileData, 3) * 13 / 2;
        }

        // flags[93] and flags[94] start equal to the computed position.
        flags[93] = flags[95];
        flags[94] = flags[96];
    }
}
