import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Atlas {
    private Image image;
    private static Sprite[] sprites;
    private static Rect rect;
    private static Atlas atlas;
    private static Resource[] resources;
    private static Panel panel;
    private static boolean loaded;
    private static Panel emptyPanel = new Panel();
    private static Backdrop hudBackdrop;
    private static Element[] hudElements;
    private static Pane[] hudPanes;
    private static Icon hudLeftIcon;
    private static Icon hudRightIcon;
    private static Element hudElement;
    private static boolean hudVisible;
    private static Rect tempRect = new Rect();
    public static Atlas arrowUp;
    public static Atlas arrowDown;
    private static Atlas headerImage;
    private static Atlas footerImage;
    private static Atlas markerImage;
    public static BitmapFont font;
    private static MainCanvas canvas;
    public static GameMIDletFAMFEUD midlet;
    public static Thread[] workers = new Thread[10];
    public static int workerIndex;
    private static boolean waitingForWorker = false;
    private static boolean repaintPending = true;
    private static boolean loopStopped = true;
    private static boolean whiteOut = false;
    private static int screenHeight;
    private static int screenWidth;
    private static boolean useBuffer;
    private static Image bufferImage = null;
    private static Graphics bufferGraphics = null;
    private static long loopStartTime;
    private static long timerPeriod;
    private static Thread loopThread;
    private static boolean loopRunning;
    public static boolean menuHidden;
    public static String statusText;
    public static boolean hintLeftAligned;
    private static boolean fullRedraw = true;
    private static int backgroundColor = 0;
    private static int busyColor = rgb(15, 46, 114);
    private static int infoFillColor = rgb(252, 172, 4);
    public static boolean debugEnabled = false;
    private static Popup messagePopup;
    private static String[] debugLines = null;
    private static int debugLineIndex;
    private static Marker[] setupMarkers;
    private static Panel setupBackPanel;
    private static Panel setupTopPanel;
    private static Panel setupFrontPanel;
    private static boolean setupReady;
    private static int screenMode;
    private static Panel boardBackPanel;
    private static Panel boardFrontPanel;
    private static Icon boardIcon;
    private static Banner boardBanner;
    private static Element boardElement;
    private static boolean boardLoaded;
    private static State boardState;
    private static boolean boardReady;
    private static Panel roundPanel;
    private static Marker roundMarker;
    private static boolean roundReady;
    private static Marker resultsLeftMarker;
    private static Marker resultsRightMarker;
    private static Popup resultsPopup;
    private static Panel resultsBackPanel;
    private static Panel resultsFrontPanel;
    private static Panel resultsBottomPanel;
    private static Banner resultsBanner;
    private static Panel resultsTopPanel;
    private static boolean resultsReady;
    private static Entry[] resultsEntries;
    private static Element resultsElement;
    private static Banner resultsListBanner;
    private static Panel resultsListBackPanel;
    private static Panel resultsListFrontPanel;
    private static int frameCount;
    private static int hintIndex;
    private static char[][] hints;
    private static boolean titleReady;
    private static int menuOffsetX;
    private static int tick;
    private static Icon menuCursor = new Icon();
    private static Icon scoresLeftIcon;
    private static Icon scoresRightIcon;
    private static Element[] scoresElements;
    private static Slot[] scoreSlots;
    private static Pane scoresPane;
    private static Pane lobbyPane;
    private static Overlay transitionOverlay;
    private static boolean cursorActive;
    private static Popup dialogPopup;
    private static Pane dialogPane;
    private static Panel dialogPanel;
    private static boolean dialogVisible;
    private static Element[] dialogButtons;
    private static boolean redrawAll;
    private static int gamePhase;
    private static int hintOffset;
    private static boolean hideHint;
    private static boolean textBoxShown;
    private static boolean interrupted;
    private static int state = 2;
    private static int imageX;
    private static int imageY;
    private static int fadeProgress;
    private static int logoX;
    private static int logoY;
    private static Atlas logoImage;
    private static Atlas splashImage;
    private static int infoImageMode;
    private static Popup hudPopup;
    private static String[] menuItems;
    private static int menuSelection;
    private static boolean menuShown;
    private static int menuFirst;
    private static int menuVisibleCount;
    private static int menuY;
    private static Group boardGroup;
    private static Layer underLayer;
    private static Layer overLayer;
    private static int inputMode;
    private static int screenIndex;
    private static boolean showOverlay;
    private static int transitionType;
    private static Overlay titleOverlayFront;
    private static Overlay titleOverlayBack;
    private static Panel transitionPanel = new Panel();
    private static boolean popupShown;
    private static boolean textBoxReady;
    private static String textBoxText;
    private static boolean textBoxCentered;
    private static boolean textBoxArrows;
    private static int textBoxVisibleLines;
    private static int textBoxScroll;
    private static int textBoxOffsetX;
    private static char[][] textBoxLines;
    private static Rect textBoxArea = new Rect();
    private static Rect arrowArea = new Rect();
    private static Icon lobbyLeftIcon;
    private static Icon lobbyRightIcon;
    private static Popup lobbyPopup;
    private static Row[] lobbyRows;
    private static int lobbyRowCount;
    private static Atlas infoImage;
    private static int infoType;
    private static int infoX;
    private static int infoY;
    private static int infoWidth;
    private static int infoHeight;
    private static boolean infoScreenActive;
    private static char[][] infoLines;
    private static int infoVisibleLines;
    private static int infoScrollRange;
    private static int infoScroll;
    private static boolean infoReady;

    public static void paint(Graphics graphics) {
        try {
            if (useBuffer && graphics != bufferGraphics) {
                graphics.drawImage(bufferImage, 0, 0, 0);
            } else {
                if (!repaintPending) {
                    return;
                }
                if (fullRedraw) {
                    resetClip(graphics);
                    fillScreen(graphics, backgroundColor);
                    fullRedraw = false;
                }
                synchronized (midlet) {
                    if (state >= 100) {
                        switch (state) {
                            case 101:
                                if (gamePhase != 2) {
                                    if (screenMode != 6 && screenMode != 0) {
                                        if (screenMode != 1) {
                                            if (workers[9] != null) {
                                                if (showOverlay) {
                                                    paintOverlay(graphics);
                                                }
                                            } else {
                                                if (screenIndex != 8 && screenIndex != 9) {
                                                    switch (screenIndex) {
                                                        case 0:
                                                            if (titleReady) {
                                                                titleOverlayBack.paint(graphics);
                                                                titleOverlayFront.paint(graphics);
                                                            }
                                                            break;
                                                        case 1:
                                                            if (setupReady && (inputMode != 2 || !cursorActive || !popupShown)) {
                                                                setupBackPanel.paint(graphics);
                                                                paintHeader(graphics);
                                                                setupMarkers[0].paint(graphics);
                                                                setupMarkers[1].paint(graphics);
                                                                setupFrontPanel.paint(graphics);
                                                                setupTopPanel.paint(graphics);
                                                            }
                                                            break;
                                                        case 2:
                                                            if (boardReady && (inputMode != 2 || !cursorActive || !popupShown
                                                                    || boardState.pending)) {
                                                                if (boardState.pending) {
                                                                    refreshBoard(false);
                                                                }
                                                                boardBackPanel.paint(graphics);
                                                                boardElement.paint(graphics);
                                                                paintHeader(graphics);
                                                                for (int item = 0; item < boardGroup.items.length; item++) {
                                                                    boardGroup.items[item].paint(graphics);
                                                                }
                                                                boardIcon.paint(graphics);
                                                                boardFrontPanel.paint(graphics);
                                                                boardBanner.paint(graphics);
                                                            }
                                                            break;
                                                        case 3:
                                                            if (roundReady) {
                                                                roundPanel.paint(graphics);
                                                                paintHeader(graphics);
                                                                roundMarker.paint(graphics);
                                                            }
                                                            break;
                                                        case 4:
                                                            if (resultsReady) {
                                                                if (inputMode == 2 && cursorActive && popupShown) {
                                                                    resultsTopPanel.paint(graphics);
                                                                    resultsBanner.paint(graphics);
                                                                    resultsBottomPanel.paint(graphics);
                                                                    break;
                                                                }
                                                                resultsPopup.paint(graphics);
                                                                resultsBackPanel.paint(graphics);
                                                                resultsListBackPanel.paint(graphics);
                                                                for (int entry = 0; entry < resultsEntries.length; entry++) {
                                                                    resultsEntries[entry].back.paint(graphics);
                                                                    resultsEntries[entry].front.paint(graphics);
                                                                }
                                                                resultsListFrontPanel.paint(graphics);
                                                                resultsElement.paint(graphics);
                                                                resultsListBanner.paint(graphics);
                                                                resultsLeftMarker.paint(graphics);
                                                                resultsRightMarker.paint(graphics);
                                                                resultsFrontPanel.paint(graphics);
                                                                resultsTopPanel.paint(graphics);
                                                                resultsBanner.paint(graphics);
                                                                resultsBottomPanel.paint(graphics);
                                                            }
                                                            break;
                                                        case 5:
                                                            messagePopup.paint(graphics);
                                                            break;
                                                        case 6:
                                                            ((Popup) null).paint(graphics);
                                                            break;
                                                        default:
                                                            break;
                                                    }
                                                    underLayer.paint(graphics);
                                                    if (hudVisible) {
                                                        hudBackdrop.paint(graphics);
                                                        hudLeftIcon.paint(graphics);
                                                        hudRightIcon.paint(graphics);
                                                        for (int element = 0; element < hudElements.length; element++) {
                                                            hudElements[element].paint(graphics);
                                                        }
                                                        if (hudPopup.visible) {
                                                            hudPopup.paint(graphics);
                                                        }
                                                        for (int pane = 0; pane < hudPanes.length; pane++) {
                                                            hudPanes[pane].paint(graphics);
                                                        }
                                                        hudElement.paint(graphics);
                                                    }
                                                    overLayer.paint(graphics);
                                                }
                                                if (transitionType == 1) {
                                                    transitionOverlay.paint(graphics);
                                                } else if (transitionType == 2) {
                                                    transitionPanel.paint(graphics);
                                                }
                                                if (showOverlay) {
                                                    paintOverlay(graphics);
                                                }
                                            }
                                        }
                                        if (dialogVisible) {
                                            dialogPopup.paint(graphics);
                                            dialogPane.paint(graphics);
                                            dialogPanel.paint(graphics);
                                            dialogButtons[0].paint(graphics);
                                            dialogButtons[1].paint(graphics);
                                        }
                                    }
                                    if (waitingForWorker) {
                                        fillScreen(graphics, busyColor);
                                    }
                                    if (screenIndex > 0 && screenIndex < 5 && !hideHint) {
                                        int hint;
                                        if ((hint = hintIndex) != -1) {
                                            font.drawChars(graphics, hints[hint], hintLeftAligned ? 0 : screenWidth - 2,
                                                    screenHeight - hintOffset, hintLeftAligned ? 20 : 24);
                                        }
                                    }
                                    paintSoftkeys(graphics);
                                }
                                break;
                            default:
                                break;
                        }
                    } else {
                        switch (state) {
                            case 2:
                            case 3:
                            case 5:
                                resetClip(graphics);
                                fillScreen(graphics, 0);
                                graphics.setColor(16777215);
                                graphics.drawString("LOADING", screenWidth / 2, screenHeight / 2, 17);
                                break;
                            case 9:
                            case 10:
                            case 11:
                                fullRedraw = true;
                                if (splashImage != null) {
                                    splashImage.drawAt(graphics, imageX, imageY);
                                }
                                break;
                            case 12:
                                paintSoftkeys(graphics);
                                fullRedraw = true;
                                logoImage.drawAt(graphics, logoX, logoY);
                                break;
                            case 13:
                                {
                                    fullRedraw = true;
                                    graphics.setColor(0);
                                    logoImage.drawAt(graphics, logoX, logoY);
                                    // Ten horizontal bands whose black lines thicken as the fade progresses
                                    int bandLines = (logoImage.getHeight() * fadeProgress << 2) / 1000 / 10 / 3 + 1;
                                    for (int band = 0; band < 10; band++) {
                                        int width = logoImage.getWidth();
                                        int bandTop = imageY + logoImage.getHeight() * band / 10;
                                        for (int line = 0; line < bandLines; line++) {
                                            graphics.drawLine(imageX, bandTop + line, imageX + width, bandTop + line);
                                        }
                                    }
                                    break;
                                }
                            default:
                                break;
                        }
                    }
                    if (state == 42 && !menuHidden) {
                        if (!menuShown) {
                            fullRedraw = true;
                            paintBackground(graphics);
                            lobbyPane.paint(graphics);
                            lobbyPopup.paint(graphics);
                            for (int row = 0; row < lobbyRowCount; row++) {
                                lobbyRows[row].primary.paint(graphics);
                                lobbyRows[row].secondary.paint(graphics);
                            }
                            lobbyLeftIcon.paint(graphics);
                            lobbyRightIcon.paint(graphics);
                        }
                    } else if (state == 44 && !menuHidden) {
                        if (!menuShown) {
                            fullRedraw = true;
                            paintBackground(graphics);
                            scoresPane.paint(graphics);
                            for (int element = 0; element < scoresElements.length; element++) {
                                scoresElements[element].paint(graphics);
                            }
                            for (int slot = scoreSlots.length - 1; slot >= 0; slot--) {
                                scoreSlots[slot].panel.paint(graphics);
                            }
                            scoresLeftIcon.paint(graphics);
                            scoresRightIcon.paint(graphics);
                        }
                    } else if (infoScreenActive) {
                        if (!infoReady) {
                            long delay = 85L;
                            try {
                                Thread.sleep(delay);
                            } catch (InterruptedException e) {}
                        } else {
                            int x = infoX;
                            int y = infoY;
                            int width = infoWidth;
                            int height = infoHeight;
                            fillScreen(graphics, backgroundColor);
                            switch (infoType) {
                                case 2:
                                case 5:
                                    if (infoLines != null) {
                                        graphics.setColor(15906560);
                                        graphics.drawRect(x, y, width - 1, height - 1);
                                        graphics.setColor(16777215);
                                        if (infoScrollRange > 1) {
                                            int trackHeight = infoHeight - 4;
                                            int thumbHeight = Math.max(10, trackHeight / infoScrollRange);
                                            graphics.fillRect(x + width - 2 - 4 + 1,
                                                    y + 2 + (trackHeight - thumbHeight) * 100 * infoScroll
                                                            / (infoScrollRange - 1) / 100, 3, thumbHeight);
                                        } else {
                                            x += 2;
                                        }
                                        int lineY = y + 2;
                                        for (int line = infoScroll; line < infoScroll + infoVisibleLines; line++) {
                                            int anchor = 20;
                                            int skip = 0;
                                            int lineX = x + 2;
                                            char[] chars = infoLines[0];
                                            char[] offsets = infoLines[1];
                                            char[] lengths = infoLines[2];
                                            // A leading control character selects centred or right alignment
                                            switch (chars[offsets[line]]) {
                                                case '\u000b':
                                                    anchor = 17;
                                                    lineX = x + width / 2 - 2 * (width % 2);
                                                    skip = 1;
                                                    break;
                                                case '\f':
                                                    anchor = 24;
                                                    lineX += infoWidth - 4 - 4;
                                                    skip = 1;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            font.drawChars(graphics, chars, offsets[line] + skip, lengths[line] - skip, lineX,
                                                    lineY, x, y, width, height, anchor);
                                            lineY += font.height;
                                        }
                                    }
                                    break;
                                case 4:
                                    resetClip(graphics);
                                    fillScreen(graphics, 0);
                                    if (infoImageMode != 1 && infoImage != null
                                            && (infoImage.getWidth() < screenWidth || infoImage.getHeight() < screenHeight)) {
                                        fillScreen(graphics, infoFillColor);
                                    }
                                    if (infoImage != null) {
                                        infoImage.drawFrame(graphics, screenWidth / 2, screenHeight / 2, 3, 0);
                                    }
                                    break;
                                default:
                                    break;
                            }
                        }
                    } else if (textBoxShown || menuShown) {
                        graphics.setColor(0);
                        graphics.fillRect(0, 0, screenWidth, screenHeight);
                        if (textBoxShown) {
                            paintBackground(graphics);
                            if (textBoxReady) {
                                int width = screenWidth;
                                int height = screenHeight;
                                int lineCount = textBoxLines[1].length;
                                char[] chars = textBoxLines[0];
                                char[] offsets = textBoxLines[1];
                                char[] lengths = textBoxLines[2];
                                int lineY = textBoxArea.y
                                        + (textBoxArea.height - textBoxVisibleLines * font.height) / 2;
                                for (int line = 0; line < textBoxVisibleLines; line++) {
                                    int lineX = textBoxOffsetX + textBoxArea.x;
                                    char offset = offsets[line + textBoxScroll];
                                    char length;
                                    if ((length = lengths[line + textBoxScroll]) > '\0') {
                                        if (textBoxCentered) {
                                            int substringWidth = font.substringWidth(textBoxText, offset, length);
                                            lineX += (textBoxArea.width - substringWidth) / 2;
                                        }
                                        font.drawChars(graphics, chars, offset, length, lineX, lineY, 0, 0, width, height, 20);
                                    }
                                    lineY += font.height;
                                }
                                if (textBoxArrows) {
                                    int arrowX = textBoxOffsetX + (arrowArea.width - arrowUp.getWidth()) / 2;
                                    int amplitude = arrowUp.getHeight() / 2;
                                    int bounce = oscillate(tick / 4, amplitude, true);
                                    if (textBoxScroll != 0) {
                                        arrowUp.drawAt(graphics, arrowX, textBoxArea.y - arrowUp.getHeight() - bounce);
                                    }
                                    if (textBoxScroll + textBoxVisibleLines < lineCount) {
                                        arrowDown.drawAt(graphics, arrowX, textBoxArea.y + textBoxArea.height + bounce);
                                    }
                                }
                            }
                        }
                        if (menuShown) {
                            paintBackground(graphics);
                            int lineHeight = font.height;
                            int spacing = lineHeight / 2;
                            int width = screenWidth;
                            boolean scrollable = menuItems.length > menuVisibleCount;
                            int itemY = menuY;
                            int arrowGap = arrowUp.getHeight() / 2;
                            if (scrollable) {
                                itemY += arrowUp.getHeight() + arrowGap;
                            }
                            for (int item = menuFirst; item < menuFirst + menuVisibleCount; item++) {
                                int itemX = menuOffsetX + (screenWidth - font.stringWidth(menuItems[item])) / 2;
                                if (item == menuSelection) {
                                    int amplitude = menuCursor.getWidth() / 4;
                                    int bounce = oscillate(tick / 2, amplitude, false);
                                    menuCursor.setPosition(itemX - amplitude - menuCursor.getWidth(),
                                            itemY + (lineHeight - menuCursor.height) / 2);
                                    menuCursor.paint(graphics);
                                    itemX += bounce;
                                }
                                String text = menuItems[item];
                                font.drawChars(graphics, text.toCharArray(), 0, text.length(), itemX, itemY,
                                        graphics.getClipX(), graphics.getClipY(), graphics.getClipWidth(),
                                        graphics.getClipHeight(), 20);
                                itemY += lineHeight + spacing;
                            }
                            if (scrollable) {
                                int bounce = oscillate(tick / 6, arrowGap, true);
                                int arrowX = menuOffsetX + (width - arrowUp.getWidth()) / 2;
                                int lastItemBottom = itemY - spacing;
                                arrowUp.drawAt(graphics, arrowX, menuY - bounce);
                                arrowDown.drawAt(graphics, arrowX, lastItemBottom + arrowGap + bounce);
                            }
                        }
                    }
                }
                if (whiteOut) {
                    resetClip(graphics);
                    fillScreen(graphics, 16777215);
                }
            }
            repaintPending = false;
            return;
        } catch (Exception e) {
            loopThread = null;
            return;
        } catch (Error e) {
            Throwable error = e;
            e.printStackTrace();
            debug(new StringBuffer().append("ERROR in Control.paint() (trace=\"").append((String) null).append("\"): ")
                    .append(error.toString()).toString(), true);
            loopThread = null;
            return;
        }
    }

    protected static void suspend(boolean stopLoop) {
        Sound.stop();
        if (!loopStopped) {
            if (stopLoop) {
                loopThread = null;
                loopStopped = true;
                interrupted = true;
            }
            redrawAll = true;
            frameCount = 0;
            fullRedraw = true;
            infoReady = true;
        }
        whiteOut = true;
    }

    protected static void resume() {
        infoReady = true;
        if (loopStopped) {
            loopStopped = false;
            interrupted = false;
            loopStartTime = System.currentTimeMillis();
            timerPeriod = 1000L;
            (loopThread = new Thread(canvas)).start();
        }
    }

    private static void startWorker(int index) {
        workerIndex = index;
        if (findBusyWorker() == -1) {
            waitingForWorker = false;
            workers[index] = new Thread(midlet);
            workers[index].start();
            return;
        }
        waitingForWorker = true;
        hideHint = true;
    }

    private static int findBusyWorker() {
        int busy = -1;
        for (int index = 0; index < workers.length; index++) {
            if (workers[index] != null && workers[index].isAlive()) {
                busy = index;
                break;
            }
        }
        return busy;
    }

    private static void debug(String message, boolean force) {
        if (message == null) {
            message = "(null)";
        }
        System.out.println(new StringBuffer().append("DEBUG> ").append(message).toString());
        Font debugFont = Font.getFont(0, 0, 8);
        if (debugLines == null) {
            debugLines = new String[screenHeight / (debugFont.getHeight() + 2)];
        }
        int end;
        // Wrap the message into lines that fit the screen width
        for (; message.length() > 0; message = message.substring(end)) {
            for (end = 0; end < message.length() && debugFont.stringWidth(message.substring(0, end + 1)) < screenWidth - 4;
                    end++) {}
            debugLines[debugLineIndex] = message.substring(0, end);
            debugLineIndex = (debugLineIndex + 1) % debugLines.length;
        }
        repaintPending = true;
        ((Canvas) canvas).repaint();
        ((Canvas) canvas).serviceRepaints();
    }

    // Fixed-point helpers use 10 fractional bits.
    public static final int toInt(int value) {
        return value >> 10;
    }

    public static final int fixedDiv(int dividend, int divisor) {
        return (int) (((long) dividend << 10) / divisor);
    }

    private static int fixedMul(int value, int factor) {
        return (int) ((long) value * factor >> 10);
    }

    public static final int clamp(int value, int min, int max) {
        if (value < min) {
            return min;
        }
        if (value > max) {
            return max;
        }
        return value;
    }

    public static final int min(int value, int limit) {
        if (value > limit) {
            return limit;
        }
        return value;
    }

    public static final int moveTowards(int value, int step, int target) {
        if (value < target) {
            if (value + step > target) {
                return target;
            }
            return value + step;
        }
        if (value > target) {
            if (value - step < target) {
                return target;
            }
            return value - step;
        }
        return value;
    }

    public static final int interpolate(int from, int to, int fraction) {
        return from + (int) ((long) (to - from) * fraction >> 10);
    }

    private static int subtractOrZero(int value, int amount) {
        if (amount >= value) {
            return 0;
        }
        return value - amount;
    }
}
