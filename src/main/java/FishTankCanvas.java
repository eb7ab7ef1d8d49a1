/*
 * Runs a fish-tank game on a fixed 176x208 layout that is centred on the real screen. A background
 * thread calls tick about every 100 ms. Each tick advances the logo timeout, the menu text scroll
 * and the fish and bubble simulation, then redraws the off-screen back buffer through update and
 * asks for a repaint. paint copies that buffer to the screen and draws overlays in system fonts:
 * fish names, scrolling text and the shop's money panel. Keys pass through handleKey, which maps
 * them to its own codes and routes them by currentScreen and menu. Money, settings and the fish
 * live in parallel arrays that are written to the first record of a record store and read back
 * during initGame, which must finish before keys or painting do anything.
 */
import com.nokia.mid.sound.Sound;
import com.nokia.mid.ui.FullCanvas;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordEnumeration;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

public class FishTankCanvas extends FullCanvas implements Runnable {

    /**
     * Loading caption; while it is non-null, paint draws only the progress bar and handleKey
     * ignores every key.
     */
    String msg = null;
    int loadingProgress = 0;


    /**
     * Exit countdown that tick decrements; the midlet exits on the tick that brings it to 1, and
     * autoSave does nothing while it is positive.
     */
    int closeCount = 0;

    MainMidlet midlet;
    Graphics g;
    /**
     * 176x208 off-screen image that update draws into through g; paint copies it to the screen at
     * the centring offset.
     */
    Image backBuffer = null;
    boolean initialized = false;
    /**
     * Set by requestUpdate and cleared by update; on the GAME screen tick redraws the buffer only
     * when this is set, while MENU redraws on every tick.
     */
    boolean refreshFlag = true;


    Thread animThread;

    Image introBitMap;

    /**
     * Offset that centres the 176x208 layout on the real screen, e.g. a 240x320 screen gives x=32,
     * y=56; it goes negative on smaller screens.
     */
    int x = 0, y = 0;

    public final static int LOGO = 0;
    public final static int MENU = 1;
    public final static int GAME = 2;
    int currentScreen = LOGO;

    /**
     * Guard shared by paint (UI thread) and update (animation thread) so only one of them uses the
     * back buffer at a time; it is set inside a synchronized block.
     */
    boolean doingRepaint = false;


    /**
     * -1 means no repaint is pending; requestRepaint sets 0, tick calls repaint while it is >= 0,
     * and paint resets it to -1 after copying the buffer.
     */
    int repaintRequest = -1;

    /**
     * Tick count, used for the logo timeout (40 ticks, about 4 s at 100 ms per tick) and for
     * pacing via counter % 2 and counter % 10.
     */
    int counter = 0;

    int loadStage = 0;

    /**
     * Layout size, assigned in initGame; it stays 0 until then, so bubble and text layout depend
     * on initGame running first.
     */
    int SC_WIDTH;
    int SC_HEIGHT;





    /**
     * Only the first caption is kept until clearMessage runs; a second call while one is showing
     * is ignored, so its progress reset does not happen.
     */
    private void setMessage(String loadingMsg) {
        if (msg != null)
        {
            return;
        }

        msg = loadingMsg;
        loadingProgress = 0;

        requestRepaint();
    }

    private void clearMessage() {
        msg = null;
        loadingProgress = 0;

    }

    /**
     * Stores a 0..100 percentage; the repaint itself happens on the animation thread's next tick,
     * which is why initGame starts that thread before loading.
     */
    private void setLoadingProgess(int percent) {
        loadingProgress = percent;

        requestRepaint();
    }

    /**
     * Draws a 175x12 outline one pixel above the bottom of the layout and fills it in proportion
     * to loadingProgress.
     */
    private void paintLoading(Graphics g) {
        if (msg == null)
        {
            return;
        }

        int w = 171;
        int h = 8;
        int bx = x;
        int by = y + SC_HEIGHT - h - 1;

        // Multiplying before dividing keeps precision: 40 percent gives 40*171/100 = 68 filled
        // pixels, whereas 40/100 would truncate to 0.
        w = loadingProgress * w / 100;

        g.setColor(0x808080);
        g.drawRect(bx, by, 171 + 4, h + 4);

        g.setColor(0xc0c0c0);
        g.fillRect(bx + 2, by + 2, w, h);
    }



    /**
     * The offsets are computed here from the real canvas size; layout coordinates drawn into the
     * back buffer stay 0-based.
     */
    public FishTankCanvas(MainMidlet parent) {
        midlet = parent;
        x = (getWidth() - 176) / 2;
        y = (getHeight() - 208) / 2;
    }

    /**
     * Does its work once; later calls return at once. The order matters: the thread must run so
     * the progress bar repaints during loading, the back buffer must exist before any drawing, and
     * the saved game is read before initAssets.
     */
    final void initGame() {
        if (initialized)
        {
            return;
        }

        SC_WIDTH = 176;
        SC_HEIGHT = 208;

        if (animThread == null) {
            animThread = new Thread(this);

            animThread.start();
        }

        introBitMap = loadImage("logo");

        setMessage("Starting");

        backBuffer = Image.createImage(176, 208);
        g = backBuffer.getGraphics();

        // Loading the save first means namesEnabled already holds its stored value when initAssets
        // builds the "Names" menu label.
        tryLoad();

        initAssets();

        // Set only after every asset is loaded; until then paint and handleKey return early.
        initialized = true;

        clearMessage();
    }

    /**
     * Clearing animThread makes run leave its loop after the current pass; the game is then saved
     * unless the exit countdown is running.
     */
    public final void stopLoop() {
        animThread = null;
        autoSave();
    }

    protected final void hideNotify() {
        midlet.pauseApp();
    }

    /**
     * Frees the logo image and opens the main menu with its default selection; the screen switch
     * to MENU stops tick and handleKey from calling this again.
     */
    private final void dropLogo() {
        introBitMap = null;
        System.gc();

        // go to main menu
        openMainMenu(-1);
    }

    private final void setScreenState(int stateId) {
        if (currentScreen == stateId)
        {
            return;
        }

        currentScreen = stateId;
    }

    public final void requestUpdate() {
        refreshFlag = true;
    }

    public final void requestRepaint() {
        repaintRequest = 0;
    }

    /**
     * The logo is drawn straight to the screen, bypassing the back buffer. During loading only the
     * bar is drawn over it. After that the buffer is copied and overlays are drawn on top in
     * system fonts.
     */
    public final void paint(Graphics g2) {

        if (currentScreen == LOGO)
        {
            if (introBitMap != null)
            {
                g2.drawImage(introBitMap, x, y, Graphics.TOP | Graphics.LEFT);
            }
        }


        if (msg != null)
        {
            paintLoading(g2);
            return;
        }

        if (initialized == false)
        {
            return;
        }

        // The check and set happen under one lock so paint and update cannot both pass at once;
        // when update holds the guard, this paint simply skips the frame.
        synchronized (this)
        {
            if (doingRepaint)
            {
                return;
            }
            doingRepaint = true;
        }

        // Any exception is swallowed, so the guard is always released at the end of the method.
        try
        {
            if (currentScreen != LOGO)
            {
                if (repaintRequest == 1)
                {
                }

                g2.drawImage(backBuffer, x, y, Graphics.TOP | Graphics.LEFT);

                repaintRequest = -1;

                if (currentScreen == GAME)
                {
                    drawFishNames(g2);
                } else if (currentScreen == MENU) {
                    if (this.menu == TEXT)
                    {
                        drawTextLines(g2);
                    } else if (this.menu == ABOUT) {
                    }

                    drawStats(g2);
                }
            }
        } catch (Exception e) {
        }

        doingRepaint = false;
    }

    /**
     * Redraws the back buffer for the current screen. TEXT and ABOUT get only the background,
     * because paint draws their text; SHOP_LIST and FISH_LIST fall into the default branch and
     * draw the numeric info.
     */
    private final void update() {
        synchronized (this)
        {
            // If a paint is running, this returns without clearing refreshFlag, so the next tick
            // tries again.
            if (doingRepaint)
            {
                return;
            }
            doingRepaint = true;
        }

        try
        {
            if (currentScreen == MENU)
            {
                drawMenuBack();

                switch (this.menu)
                {
                    case MAIN:
                    case INFO:
                    case CONFIRM:
                        drawMenuItems();
                    break;
                    case SETTINGS:
                        renderMenu();
                    break;
                    case TEXT:
                    case ABOUT:
                    break;
                    default:
                        drawInfo();
                    break;
                }

            } else if(currentScreen == GAME) {
                drawScene();
            }
        } catch (Exception e) {
        }

        refreshFlag = false;
        doingRepaint = false;

        // Each finished redraw queues a repaint so the new buffer reaches the screen.
        requestRepaint();
    }

    /**
     * Keys 1, 3, 7 and 9 become this class's diagonal codes; other keys go through getGameAction,
     * which yields 0 for keys without a game action, and handleKey then ignores them.
     */
    private final int mapKey(int keyCode) {
        int realCode = 0;

        if (keyCode == KEY_NUM1)
        {
            realCode = FishTankCanvas.UP_LEFT;
        } else if (keyCode == KEY_NUM3) {
            realCode = FishTankCanvas.UP_RIGHT;
        } else if (keyCode == KEY_NUM7) {
            realCode = FishTankCanvas.DOWN_LEFT;
        } else if (keyCode == KEY_NUM9) {
            realCode = FishTankCanvas.DOWN_RIGHT;
        } else {
            realCode = getGameAction(keyCode);
        }

        return realCode;
    }

    /**
     * Digit sequence that, typed in order on the number keys, triggers applyCheat.
     */
    static final int cheats[] = new int[]{7, 4, 2, 7, 5, 9};
    int cheatIndex = 0;

    /**
     * Cheat matching runs before normal dispatch, so the digit keys still act as game actions. A
     * key that does not match resets the index to 0 without being retried as a first digit; e.g.
     * 7, 7, 4 fails because the second 7 resets the match and 4 is not the first digit.
     */
    public final void handleKey(int keyCode) {
        if (initialized == false)
        {
            return;
        }

        if (msg != null)
        {
            return;
        }

        if(keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9){
            if(keyCode - KEY_NUM0 == cheats[cheatIndex]){
                cheatIndex++;
                if (cheatIndex == cheats.length) {
                    // to cheat
                    applyCheat();
                    cheatIndex = 0;
                }
            } else{
                cheatIndex = 0;
            }
        } else{
            cheatIndex = 0;
        }

        try{

        int realKey = 0;

        // Raw codes -6 and -7 are treated as the left and right soft keys; every other code goes
        // through mapKey.
        if (keyCode == -6) {
            realKey = FishTankCanvas.LSK;
        } else if (keyCode == -7) {
            realKey = FishTankCanvas.RSK;
        } else {
            realKey = mapKey(keyCode);
        }

        if (realKey == 0)
        {
            return;
        }

        // On the logo screen any mapped key skips straight to the menu.
        if (currentScreen == LOGO)
        {
            dropLogo();

        } else if (currentScreen == MENU) {
            // MAIN, SETTINGS, INFO and CONFIRM share the menu navigation, TEXT scrolls, and the
            // list menus (SHOP_LIST, FISH_LIST) use the list handler.
            switch (this.menu)
            {
                case MAIN:
                case SETTINGS:
                case INFO:
                case CONFIRM:
                    handleMenuKey(realKey);
                break;
                case TEXT:
                    handleScrollKey(realKey);
                break;
                default:
                    handleListKey(realKey);
                break;
            }

        } else if (currentScreen == GAME) {
            handleGameKey(realKey);
        }

        }catch(Exception e){
        }

    }

    public final void keyPressed(int keyCode) {
        try
        {
            handleKey(keyCode);
        } catch (Exception e) {
        }
    }

    /**
     * Fixed-step loop: lastTime advances by exactly 100 ms per tick, so a late thread catches up.
     * E.g. lastTime 1000 and now 1350 gives ticks with lastTime set to 1100, 1200 and 1300, and
     * then it sleeps. The first pass ticks at once and syncs lastTime to the clock.
     */
    public final void run() {
        long lastTime = 0;
        long nowTime = 0;

        final int UPDATE_INTERVAL = 100;

        final int SLEEP_INTERVAL = 10;

        while (animThread != null)
        {
            try
            {
                // The 1 ms sleep on every pass yields the CPU even while catching up.
                Thread.sleep(1);

                nowTime = now();

                if (nowTime > lastTime + UPDATE_INTERVAL)
                {
                    if (lastTime == 0)
                    {
                        lastTime = nowTime;
                    } else {
                        lastTime += UPDATE_INTERVAL;
                    }

                    tick();

                } else {

                    Thread.sleep(SLEEP_INTERVAL);
                }

            } catch (Exception e) {
            }
        }
    }


    /**
     * One simulation step: the exit countdown, the tick counter, the per-screen work, a buffer
     * redraw when needed, and a repaint only if one was requested. With closeCount at 3, the
     * midlet exits on the second tick (3 to 2, then 2 to 1).
     */
    private final void tick() {
        if (closeCount > 0)
        {
            closeCount--;

            if (closeCount == 1)
            {
                midlet.exit();
            }
        }

        counter++;

        if (currentScreen == LOGO)
        {
            if (counter > 40){
                dropLogo();
            }
        } else if (currentScreen == MENU || currentScreen == GAME) {
            if (currentScreen == GAME)
            {
                updateGame();
            } else if (currentScreen == MENU) {
                if (this.menu == TEXT)
                {
                    autoScrollTick();
                }

                // Covers both SHOP_LIST and FISH_LIST; their preview sprite animates from the wall
                // clock, so they are redrawn every tick.
                if (this.menu >= SHOP_LIST)
                {
                    flagRedrawShop();
                }
            }

            // The menu redraws every tick because its title wave moves on every redraw; the game
            // redraws only when refreshFlag is set, which updateGame does on each tick.
            if (refreshFlag || currentScreen == MENU)
            {
                update();
            }
        }

        if (repaintRequest >= 0)
        {
            repaint();
        }
    }

    private final void autoSave() {
        if (closeCount > 0)
        {
            return;
        }

        saveRecord();
    }

    /**
     * Marks the game as loaded only when a save record with its loaded flag set was read in full.
     */
    private final boolean tryLoad() {
        if (loadRecord() == false)
        {
            return false;
        }

        markLoaded();

        return true;
    }

    /**
     * Reads exactly len bytes from /res/; a shorter resource throws, the exception is swallowed
     * and the slot stays null, so playSound skips it. The format is WAV for a .wav name and tone
     * format otherwise.
     */
    private final void loadSound(int id, String fileName, int len) {

        try
        {
            InputStream is = getClass().getResourceAsStream("/res/" + fileName);
            byte buffer[] = new byte[len];
            new DataInputStream(is).readFully(buffer, 0, len);
            is.close();

            int soundType = Sound.FORMAT_TONE;

            if (fileName.endsWith(".wav"))
            {
                soundType = Sound.FORMAT_WAV;
            }

            sounds[id] = new Sound(buffer, soundType);

        } catch(Exception e){}
    }

    /**
     * Plays the sound once, and only when sound is enabled and the slot was loaded.
     */
    private final void playSound(int id) {
        if (soundEnabled == false)
        {
            return;
        }

        try
        {
            if (sounds[id] != null)
            {
                sounds[id].play(1);
            }

        } catch(Exception e){}
    }

    /**
     * Takes the absolute value of a random int modulo range; range <= 0 returns 0 instead of
     * dividing by zero.
     */
    private final int randomInt(int range) {
        if (range <= 0)
        {
            return 0;
        }
        return Math.abs(rand.nextInt()) % range;
    }

    /**
     * Java's % keeps the sign of the dividend, so this yields -(range-1)..range-1; e.g. range 3
     * gives -2..2.
     */
    private final int randomSigned(int range) {
        if (range <= 0)
        {
            return 0;
        }
        return rand.nextInt() % range;
    }

    /**
     * Wall-clock milliseconds since the epoch; the main loop and currentHour are both built on it.
     */
    private final long now() {
        return Calendar.getInstance().getTime().getTime();
    }

    /**
     * Loads /res/<name>.png and returns null on failure; callers that draw the background, title
     * or fish sprites test for null.
     */
    private final Image loadImage(String fileName) {
        try
        {
            return Image.createImage("/res/" + fileName + ".png");
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * The shadow is drawn first at +1,+1 so the foreground text then covers all but its
     * lower-right edge.
     */
    private final void drawShadowText(Graphics g2, String text,
            int x, int y,
            int anchor, int foreColor, int dropShadowColor) {
        g2.setColor(dropShadowColor);

        g2.drawString(text, x+1, y+1, anchor);

        g2.setColor(foreColor);

        g2.drawString(text, x, y, anchor);
    }

    /**
     * Draws the text at the eight surrounding one-pixel offsets in the outline colour, then once
     * in the centre, nine drawString calls in all.
     */
    private final void drawOutlinedText(Graphics g2, String text,
            int x, int y,
            int anchor, int foreColor, int outlineColor) {
        g2.setColor(outlineColor);

        for(int X = -1; X <= +1;X ++)
        for(int Y = -1; Y <= +1;Y ++)
        {
            if (X != 0 || Y != 0)
            {
                g2.drawString(text, x + X, y + Y, anchor);
            }
        }

        g2.setColor(foreColor);
        g2.drawString(text, x, y, anchor);
    }

    /**
     * Always draws into the back buffer's Graphics g.
     */
    private final void drawSprite(Image image,
                                 int x, int y,
                                 int clipX, int clipY,
                                 int clipW, int clipH)
    {
        drawClipped(g, image,
                    x, y,
                    clipX, clipY,
                    clipW, clipH);
    }

    /**
     * Clips to the destination rectangle and draws the whole sheet shifted by the cell origin, so
     * only that cell shows. E.g. cell (32,0) 32x32 at (144,176) draws the sheet at (112,176) with
     * the clip at 144..175 by 176..207. The clip is then reset to the full layout.
     */
    private final void drawClipped(Graphics g2, Image image,
                                 int x, int y,
                                 int clipX, int clipY,
                                 int clipW, int clipH)
    {
        // Anything starting right of or below the layout is skipped; negative positions are still
        // drawn and get clipped.
        if (x >= 176 || y >= 208)
        {
            return;
        }

        g2.setClip(x, y, clipW, clipH);

        g2.drawImage(image, x - clipX, y - clipY, Graphics.TOP | Graphics.LEFT);

        g2.setClip(0, 0, 176, 208);
    }

    private final void toggleSound() {
        soundEnabled = !soundEnabled;
    }

    /**
     * The label is rebuilt from soundEnabled after each toggle and whenever SETTINGS opens.
     */
    private final void updateSoundLabel() {
        gameMenuItems[SOUND] = soundEnabled == false ?
                                    "Sound is OFF"
                                    : "Sound is ON";
    }

    /**
     * selectCmd -1 picks the default selection, a value >= 0 overrides it, and -2 leaves selected
     * unchanged (showText uses this). Only MAIN and SETTINGS replace items; other menus keep the
     * previous array.
     */
    private final void openMenu(int menuId, int selectCmd) {
        setScreenState(MENU);

        this.menu = menuId;

        switch (menuId)
        {
            case MAIN:
                if (selectCmd == -1)
                {
                    // Without a loaded game, "Continue" (index 0) is unavailable, so the cursor
                    // starts on "New game".
                    this.selected = loaded == false ?
                                        1 : 0;
                }
                items = mainMenuItems;
            break;
            case SETTINGS:
                if (selectCmd == -1)
                {
                    this.selected = 0;
                }
                updateSoundLabel();
                items = gameMenuItems;
            break;
        }

        requestUpdate();

        if (selectCmd >= 0)
        {
            this.selected = selectCmd;
        }
    }

    private final void openMainMenu(int selectCmd) {
        openMenu(MAIN, selectCmd);
    }

    final void showMainMenu() {
        openMainMenu(-1);
    }

    private final void markLoaded() {
        loaded = true;
    }

    /**
     * UP and DOWN wrap, and in an unloaded main menu they skip index 0. E.g. at 1, UP goes to 0
     * and wraps to 3; at 3, DOWN goes to 4 and wraps to 1. FIRE or the left soft key activates the
     * row, and the right soft key goes back or exits.
     */
    private final void handleMenuKey(int keyCode) {
        if (keyCode == FishTankCanvas.UP)
        {
            selected--;
            if (selected < 0 ||
                (this.menu == MAIN && loaded == false && selected == 0))
            {
                selected = items.length - 1;
            }

        } else if (keyCode == FishTankCanvas.DOWN) {
            selected ++;

            if (selected >= items.length)
            {
                if (this.menu == MAIN && loaded == false)
                {
                    selected = 1;
                } else {
                    selected = 0;
                }
            }

        } else if (keyCode == FishTankCanvas.FIRE ||
                   keyCode == FishTankCanvas.LSK) {
            // OK / LSK
            if (this.menu == MAIN)
            {
                switch (selected)
                {
                    case OPT_GAME:
                        openGame();
                    break;
                    case OPT_NEW:
                        newGame();
                    break;
                    case OPT_SETTINGS:
                        openMenu(SETTINGS, -1);
                    break;
                    case OPT_ABOUT:
                        showWelcome(MAIN, 0);
                    break;
                }

            } else if (this.menu == SETTINGS) {
                // Rows 0..2 (buy, sell, names) go to activateGameItem; row SOUND toggles sound in
                // place.
                if (selected < SOUND)
                {
                    activateGameItem();
                } else {
                    switch (selected)
                    {
                        case SOUND:
                            toggleSound();
                            updateSoundLabel();
                        break;
                    }
                }
            } else if (this.menu == CONFIRM) {
                // The action becomes 1 if the stored choice was 1 and 2 otherwise; finishText
                // later enters the game on 1 and returns to the main menu on anything else.
                showWelcome(selected,
                            this.dialogChoice != 1 ?
                            2 : 1);
            }
        }

        if (keyCode == FishTankCanvas.RSK)
        {
            if (this.menu == MAIN)
            {
                midlet.exit();

            } else if (this.menu == INFO) {
                openMenu(MAIN, OPT_NEW);
            } else if (menu == CONFIRM) {
                // yes / no
                if (dialogChoice == 1)
                {
                    enterGame();
                } else {
                    openMenu(MAIN, -1);
                }

            } else if (this.menu == SETTINGS) {
                openMenu(MAIN, OPT_SETTINGS);
            }
        }

        requestUpdate();
    }

    /**
     * Centres the rows vertically around y=115 with a 26 px step. E.g. 4 rows give a height of
     * 4*24+3*2 = 102, so baseY = 64 and rows sit at 64, 90, 116 and 142; an unloaded main menu has
     * 3 rows starting at 77.
     */
    private final void drawMenuItems() {
        if (items == null)
        {
            return;
        }

        int max = items.length;
        int baseY = 115;
        int firstMenuIdx = 0;

        if (this.menu == MAIN && loaded == false)
        {
            max--;
            firstMenuIdx = 1;
        }

        int menuHeight = max * 24;
        int dy = 2;
        menuHeight += (max - 1) * dy;
        baseY -= menuHeight / 2;
        dy += 24;


        for(int i=firstMenuIdx;i<items.length;i++)
        {
            String caption = items[i];
            boolean focus = i == selected;
            drawCentered(caption, 88, baseY, focus);

            baseY += dy;
        }
    }

    private final void renderMenu() {
        drawMenuItems();
    }

    /**
     * With textMode 1, any key starts a new game if newGameOnKey is set; otherwise the left soft
     * key opens the menu, the right soft key shows the help text and then returns to the game
     * (action 1), and other keys go to onOtherKey.
     */
    private final void handleGameKey(int keyCode) {
        if (textMode == 1)
        {
            if (newGameOnKey)
            {
                newGame();
            }
        } else {
            if(keyCode == FishTankCanvas.LSK)
            {
                showMainMenu();
            }
            else if(keyCode == FishTankCanvas.RSK) {
                showWelcome(MAIN, 1);
            } else {
                onOtherKey(keyCode);
            }
        }
    }

    private final void enterGame() {
        setScreenState(GAME);
    }

    private final void startGame() {
        enterGame();
        markLoaded();
    }

    private final void openGame() {
        enterGame();
    }

    /**
     * SHOP_LIST and FISH_LIST must stay the highest ids: tick tests menu >= SHOP_LIST, and update
     * and handleKey reach the list menus through their default branches.
     */
    static final int MAIN = 0;
    static final int SETTINGS = 1;
    static final int TEXT = 2;
    static final int ABOUT = 3;
    static final int INFO = 4;
    static final int CONFIRM = 5;
    static final int SHOP_LIST = 6;
    static final int FISH_LIST = 7;

    /**
     * Incremental word-wrap state: textLines holds finished lines, textBuff the line being built,
     * wordBuff the word being built, and origCaret the next index of origStr; textCompleted is set
     * once the whole string has been consumed.
     */
    Vector textLines = null;
    int textScroll;
    int textHeight;
    int textLineSpace;
    boolean textAutoScroll;
    int origLen;
    String origStr;
    StringBuffer textBuff;
    StringBuffer wordBuff;
    int textWidth;
    int origCaret;
    int spaceWidth;
    boolean textCompleted;

    /**
     * Resets the layout without wrapping anything; textHeight is 0 here, and lines are produced
     * lazily by layoutText as paint needs them. The line buffer starts with two spaces, so the
     * first line is indented.
     */
    private void initText(String text) {
        origLen = text.length();

        origStr = text;

        textLines = new Vector();

        textLineSpace = smallFont.getHeight() + 1;

        textBuff = new StringBuffer("  ");

        wordBuff = new StringBuffer();

        textWidth = textWidth(textBuff);

        origCaret = 0;
        spaceWidth = smallFont.charWidth(' ');

        int numLines = textLines.size();
        textHeight = numLines * textLineSpace;

        textCompleted = false;
    }

    /**
     * Continues wrapping from origCaret until maxLines lines exist. The position equal to origLen
     * is read as a '\n', so the last word and line are flushed. A word joins the line if line
     * width + space + word width is under 176 px; otherwise the line is stored and the word starts
     * the next one.
     */
    private void layoutText(int maxLines) {
        final int selectableTextWidth = SC_WIDTH;

        if (textCompleted)
        {
            return;
        }

        int actualWidth;

        while(origCaret <= origLen)
        {
            if (textLines.size() >= maxLines)
            {
                break;
            }

            char currentChar = '\n';

            if (origCaret != origLen)
            {
                currentChar = origStr.charAt(origCaret);
            }

            switch (currentChar)
            {
                case ' ':
                case '\n':
                    int wordWidth = textWidth(wordBuff);

                    actualWidth = textWidth + spaceWidth + wordWidth;

                    if (actualWidth < selectableTextWidth)
                    {
                        textBuff.append(" " + wordBuff);
                        textWidth = textWidth(textBuff);

                        wordBuff = new StringBuffer();
                    } else {
                        // The overflowing word starts the new line with no leading space, so the
                        // line width restarts at the word's width.
                        textLines.addElement(new String(textBuff));
                        textBuff = wordBuff;
                        textWidth = wordWidth;

                        wordBuff = new StringBuffer();
                    }

                    // A newline also ends the line, so "\n\n" stores an empty line that shows as a
                    // blank gap.
                    if (currentChar == '\n')
                    {
                        textLines.addElement(new String(textBuff));
                        textBuff = wordBuff;
                        textWidth = 0;

                        wordBuff = new StringBuffer();
                    }
                break;
                default:
                    wordBuff.append(currentChar);
            }

            origCaret++;
        }

        textHeight = textLines.size() * textLineSpace;

        if (origCaret >= origLen)
        {
            textCompleted = true;
        }
    }

    private final int textWidth(StringBuffer b) {
        return smallFont.stringWidth(new String(b));
    }

    /**
     * Every section shows the same help text; action is stored in dialogChoice and decides where
     * finishText goes afterwards.
     */
    private final void showWelcome(int section, int action) {
        dialogChoice = action;

        switch (section)
        {
            default:
                    String message = "Welcome to AquaSim v1.0\n\nThis a fishtank simulator. You start with 25 points. Whenever you start the program you will get 10 points additionally (but you can get this bonus only once in 8 hours!). Using these points you can buy fish. When you buy a fish you can give it a name. If you don't need a fish any more you can sell it for half it's current price.\n\nEnjoy!\n\n(C) Example Studio,\nsupport mail: support@studio.example\nDeveloped by: Jane Doe\njane.doe@mail.example";
                    showText(message);
                break;
        }
    }

    private final void showText(String text) {
        initText(text);
        // Starting at -142, the height of the text window, puts the first line just below the
        // window so it scrolls up into view.
        textScroll = -142;
        textAutoScroll = true;

        openMenu(TEXT, -2);
    }

    private final void finishText() {
        switch (this.dialogChoice)
        {
            case 1:
                enterGame();
            break;
            default:
                showMainMenu();
            break;
        }
    }

    /**
     * Clips to a 176x142 window at layout y=44 and draws lines from 44 - textScroll. maxLines is
     * the number of lines whose tops lie above the window bottom: with 13 px lines, scroll -142
     * gives 1 and scroll 0 gives 1 + 142/13 = 11. So only visible text is ever wrapped.
     */
    private final void drawTextLines(Graphics g2) {
        g2.setClip(0+x, 44 + y, 0 + 176, 142);
        g2.setFont(smallFont);

        int textDrawY = -textScroll;

        int h = smallFont.getHeight() + 1;
        int maxLines = 1 + (142 + textScroll) / h;

        layoutText(maxLines);

        for(int i=0;i<textLines.size();i++)
        {
            String line = textLineAt(i);

            int dx = 88;
            drawShadowText(g2, line, x + dx, 44 + y+ textDrawY, g2.TOP|g2.HCENTER, 0xffffff, 0);

            textDrawY += h;
        }
    }

    private final String textLineAt(int idx) {
        return (String) textLines.elementAt(idx);
    }

    /**
     * Scrolls one pixel per tick, about 10 px per second. It finishes once the scroll passes
     * textHeight, which keeps growing while paint lays out more lines.
     */
    private final void autoScrollTick() {
        if (this.textAutoScroll)
        {
            this.textScroll++;

            if (this.textScroll > textHeight)
            {
                this.finishText();
            }
        }

        requestUpdate();
    }

    /**
     * UP and DOWN move half a window (71 px) within the -142..textHeight range and stop auto
     * scrolling; FIRE or either soft key closes the text at once.
     */
    private final void handleScrollKey(int keyCode) {
        if (keyCode == FishTankCanvas.UP &&
            textScroll > -142)
        {
            textScroll -= 71;
            textAutoScroll = false;
        } else if(keyCode == FishTankCanvas.DOWN &&
                  textScroll < textHeight) {
            textScroll += 71;
            textAutoScroll = false;
        } else if(keyCode == FishTankCanvas.FIRE ||
                  keyCode == FishTankCanvas.LSK ||
                  keyCode == FishTankCanvas.RSK) {
            finishText();
        }
    }




    RecordStore rms = null;

    String storeName = "AquaSimsave";


    /**
     * Creates the store if it does not exist; on failure rms stays null, and the later reads and
     * writes fail inside their own try blocks.
     */
    private final void openStore() {
        try
        {
            rms = RecordStore.openRecordStore(storeName, true);
        } catch(RecordStoreException e){}
    }

    /**
     * Returns the id of the first enumerated record, or -1 when the store is empty, or 0 if
     * enumerating throws. The game keeps one record, which saveRecord overwrites.
     */
    public final int firstRecordId() {
        try
        {
            int id = -1;

            RecordEnumeration e = rms.enumerateRecords(null, null, false);

            e.reset();
            while(e.hasNextElement())
            {
                id = e.nextRecordId();
                break;// take first one
            }
            e.destroy();

            return id;

        } catch(Exception e){
            return 0;
        }
    }

    private final void readInts(DataInputStream is, int values[], int start, int num) throws IOException {
        for(int i=0;i<num;i++)
        {
            values[start + i] = is.readInt();
        }
    }

    private final void writeInts(DataOutputStream os, int values[], int start, int num) throws IOException {
        for(int i=0;i<num;i++)
        {
            os.writeInt( values[start + i]);
        }
    }

    private final void readStrings(DataInputStream is, String values[], int start, int num) throws IOException {
        for(int i=0;i<num;i++)
        {
            values[start + i] = readString(is);
        }
    }

    private final void writeStrings(DataOutputStream os, String values[], int start, int num) throws IOException {
        for(int i=0;i<num;i++)
        {
            writeString(os, values[start + i]);
        }
    }

    /**
     * Reads a 4-byte length and then that many bytes, decoded with the platform default charset;
     * it is the counterpart of writeString.
     */
    private final String readString(DataInputStream is) throws IOException {
        int len = is.readInt();

        byte raw[] = new byte[len];

        is.read(raw, 0, len);

        return new String(raw);
    }

    /**
     * Writes the length of the default-charset bytes as an int and then the bytes; e.g. a 4-letter
     * ASCII name takes 8 bytes.
     */
    private final void writeString(DataOutputStream os, String str) throws IOException {
        byte raw[] = str.getBytes();

        int rawLen = raw.length;

        os.writeInt(rawLen);

        os.write(raw, 0, rawLen);
    }

    /**
     * Record layout: a loaded flag, then (only if it is true) the sound flag, textMode and the
     * loadGame fields. It returns false for an empty store, a false flag or any read error; the
     * local loaded shadows the field, which only tryLoad sets.
     */
    private final boolean loadRecord() {

        if (rms == null)
        {
            openStore();  //open record store
        }

        int recordId = firstRecordId();
        if (recordId < 0)
        {
            return false;
        }

        try {
            // main entry data
            byte record[] = rms.getRecord(recordId);

            DataInputStream is = new DataInputStream (
                new ByteArrayInputStream(record));

            boolean loaded = is.readBoolean();

            if (loaded == false)
            {
                return false;
            }

            this.soundEnabled = is.readBoolean();

            this.textMode = is.readInt();

            loadGame(is);

            return true;
        } catch (Exception e) {

        }

        return false;
    }

    /**
     * Writes the same layout as loadRecord reads; before any game exists it stores only a false
     * flag, so the next start shows no "Continue". It adds a record when the store is empty and
     * otherwise overwrites the first one.
     */
    public final void saveRecord() {

        if (rms == null)
        {
            openStore();  //open record store
        }

        int rID = firstRecordId();

        try
        {
            //make a ByteArrayOutputStream to hold data
            ByteArrayOutputStream baos = new ByteArrayOutputStream();

            DataOutputStream os = new DataOutputStream(baos);


            os.writeBoolean(loaded);

            if (loaded)
            {
                os.writeBoolean(this.soundEnabled);
                os.writeInt(this.textMode);

                saveGame(os);
            }

            byte record[] = baos.toByteArray();

             int newLen = record.length;

            if (rID < 0)
            {
                rms.addRecord(record, 0, newLen);
            } else {
                rms.setRecord(rID, record, 0, newLen);
            }
        } catch (Exception e)
        {
        }

    }

    private final void loadAssets() {
        // The byte count must match the resource exactly, or loadSound's readFully throws and the
        // sound stays silent.
        loadSound(SND_ANIM, "sound.wav", 4893);
        setLoadingProgess(40);
    }

    /**
     * Loads images (progress up to 30), the sound (40) and fish types (40 + 4 per type), then
     * seeds the bubbles, which needs SC_HEIGHT from initGame. Prices get a random offset on each
     * start and are not saved.
     */
    private final void initAssets() {

        loadImages();

        loadAssets();

        loadFishes();

        initBubbles();


        gameMenuItems[NAMES] = namesEnabled == 0 ?
                "Names hidden"
                : "Names shown";


        for(int i=0;i<numFishTypes;i++)
        {
            int delta = randomSigned(3);
            // randomSigned(3) adds -2..2, so a listed price of 12 becomes 10 to 14 for this
            // session.
            fishPrice[i] += delta;
        }
    }




    /**
     * Values above 0xFFFF keep the soft-key and diagonal codes apart from the small values that
     * getGameAction returns.
     */
    public final static int LSK = 0x10000;
    public final static int RSK = 0x10001;


    public final static int UP_LEFT = 0x10002;
    public final static int UP_RIGHT = 0x10004;

    public final static int DOWN_LEFT = 0x10003;
    public final static int DOWN_RIGHT = 0x10005;


    final static int SND_ANIM = 1;
    final static int SND_COUNT = 16;


    int screenWidth = 0;

    Image imgBack;
    Image imgButtons;
    Image imgBubble;

    Image fontLight;
    Image fontDark;

    Image digits;
    Image head;

    /**
     * Number of horizontal strips the title image is cut into for the wave effect.
     */
    final static int numWaved = 8;
    int wavePos = 0;

    Sound sounds[] = new Sound[SND_COUNT];
    Random rand = new Random();

    /**
     * True once a save has been read or a new game started; it enables "Continue", forces a new
     * game before buy or sell, and decides whether saveRecord writes game data.
     */
    boolean loaded = false;




    int dialogChoice = 0;


    /**
     * Current menu id; it also selects which key handler and which update branch apply.
     */
    int menu = MAIN;



    /**
     * Cursor index into items for the menus, or into the list arrays for SHOP_LIST and FISH_LIST.
     */
    int selected = 0;
    String items[] = null;

    /**
     * Positions must match OPT_GAME, OPT_NEW, OPT_SETTINGS and OPT_ABOUT.
     */
    final static String mainMenuItems[] = new String[]{
        "Continue", "New game",
        "Settings", "Help"
    };

    final static int OPT_GAME = 0;
    final static int OPT_NEW = 1;

    final static int OPT_SETTINGS = 2;
    final static int OPT_ABOUT = 3;


    /**
     * Positions 0 and 1 are matched by activateGameItem through OPT_GAME and OPT_NEW; NAMES and
     * SOUND are relabelled at run time.
     */
    String gameMenuItems[] = new String[]{
        "Buy fish","Sell fish",
        "Toggle names",
        "Sound is ON"};


    static final int NEW = 0;

    static final int SOUND = 3;
    static final int NAMES = 2;





    boolean soundEnabled = true;


    /**
     * Compared with 1 in handleGameKey, and saved and loaded with the record.
     */
    int textMode = NEW;
    boolean newGameOnKey = true;

    Font smallFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_SMALL);
    Font largeFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_LARGE);
    Font mediumFont = Font.getFont(Font.FACE_PROPORTIONAL, Font.STYLE_PLAIN, Font.SIZE_MEDIUM);

    private final void loadImages() {
        imgBack = loadImage("back");
        setLoadingProgess(5);
        imgButtons = loadImage("sk");
        setLoadingProgess(7);
        imgBubble = loadImage("bubble");
        setLoadingProgess(10);
        fontLight = loadImage("font_c");
        setLoadingProgess(15);
        fontDark = loadImage("font_d");
        setLoadingProgess(20);
        digits = loadImage("digits");
        setLoadingProgess(25);
        head = loadImage("head2");

        setLoadingProgess(30);
    }




    private final void drawCentered(String label, int x, int y, boolean focused) {
        drawLabel(label, x, y, true, focused);
    }

    /**
     * Draws only letters, ignoring case, from a sheet with 10 cells of 16x20 per row; e.g. 'M' is
     * index 12, so the cell is at (32,20). Other characters draw nothing, but drawLabel still
     * advances, so they appear as gaps.
     */
    private final void drawChar(char ch, int x, int y, boolean focused) {
        int index = -1;

        if (ch >= 'a' && ch <= 'z')
        {
            index = ch - 'a';
        } else if(ch >= 'A' && ch <= 'Z') {
            index = ch - 'A';
        }

        if (index < 0)
        {
            return;
        }

        final int FONT_SPR_WIDTH = 16;
        final int FONT_SPR_HEIGHT = 20;
        final int FONT_IMG_WIDTH = 10;

        int clipX = (index % FONT_IMG_WIDTH) * FONT_SPR_WIDTH;
        int clipY = (index / FONT_IMG_WIDTH) * FONT_SPR_HEIGHT;


        drawSprite(focused == false ? fontLight : fontDark,
                                    x, y,
                                    clipX, clipY,
                                    FONT_SPR_WIDTH, FONT_SPR_HEIGHT);
    }

    /**
     * Glyphs advance by 13 px while cells are 16 wide, so neighbours overlap by 3 px. Centring
     * moves the start left by half the total width; e.g. "Settings" is 104 px, so at x=88 it
     * starts at 36.
     */
    private final void drawLabel(String s, int x, int y, boolean centered, boolean focused) {
        final int CHAR_W = 13;

        int len = s.length();

        if (centered)
        {
            x -= (len * CHAR_W) / 2;
        }

        for(int i=0;i<len;i++)
        {
            char ch = s.charAt(i);

            drawChar(ch, x, y, focused);

            x += CHAR_W;
        }
    }

    /**
     * Digit cells are 10x16 and placed side by side in the digits image.
     */
    private final void drawDigit(int digit, int x, int y) {
        final int DIGIT_W = 10;
        final int DIGIT_H = 16;
        drawSprite(digits, x, y,
                            digit * DIGIT_W, 0,
                            DIGIT_W, DIGIT_H);
    }

    /**
     * Draws exactly width digits from right to left, padding with zeros. E.g. 47 with width 3 at
     * x=98 puts 7 at 118, 4 at 108 and 0 at 98; 1234 with width 3 shows 234.
     */
    private final void drawNumber(int num, int width, int x, int y) {
        int digitWidth = 10;

        int drawX = x + (width - 1) * digitWidth;

        for(int i=0;i<width;i++)
        {
            int digit = num % 10;
            drawDigit(digit, drawX, y);

            drawX -= digitWidth;

            num /= 10;
        }
    }

    /**
     * One cycle of horizontal offsets between -4 and 4 px, 24 entries long.
     */
    static final int waveY[] = new int[] {-4, -4, -4, -3, -3, -2, 	-1,  0,  1,  2,  3, 3, 4, 4, 4, 3, 3, 2,  1, 0, -1, -2, 	-3, -3
 };

    private final int waveOffset(int idx)
    {
        return waveY[idx % waveY.length];
    }

    /**
     * wavePos advances on every menu redraw, even without the title image. Each strip of height k
     * = 1 + H/8 gets the offset of the next table entry, so the wave runs down the title; e.g.
     * H=40 gives k=6 and 8 strips covering 48 rows.
     */
    private final void drawWave() {
        // wave the title
        wavePos++;

        if (head == null)
        {
            return;
        }

        final int W = head.getWidth();
        final int H = head.getHeight();
        int x = (SC_WIDTH - W) / 2;

        final int topY = 2;

        int k = 1 + H / numWaved;

        for(int i=0;i<numWaved;i++)
        {
            drawSprite(head,
                       x + waveOffset(wavePos + i), topY + i * k,
                       0, i * k,
                       W, k);
        }
    }

    /**
     * Draws the background, the waving title and the soft-key captions. "Select" is left out on
     * the TEXT screen, and "Back" ends near the right edge: 175 - 4*13 = 123.
     */
    private final void drawMenuBack() {

        if (imgBack != null)
        {
            g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);
        }

        drawWave();

        if (menu != TEXT)
        {
            drawLabel("Select", 1, 187, false, false);
        }

        String back = "Back";

        int x = 175 - back.length() * 13;

        drawLabel(back, x, 187, false, false);
    }

    /**
     * Read from each fish's .dat file; drawFishSprite tests kinds with <, so this order selects
     * the drawing layout.
     */
    final static int KIND_WALK = 0;
    final static int KIND_SWIM = 1;
    final static int KIND_TURN = 2;
    final static int KIND_UFO = 3;

    /**
     * Fish types are numbered from 0, and their resource names are zero-padded to two digits.
     */
    final static int MAX_FISH_TYPES = 20;

    int numFishTypes = 0;
    Image fishSprites[] = new Image[MAX_FISH_TYPES];
    int fishKind[] = new int[MAX_FISH_TYPES];

    int fishW[] = new int[MAX_FISH_TYPES];
    int fishH[] = new int[MAX_FISH_TYPES];


    int fishFrame[] = new int[MAX_FISH_TYPES];
    int fishPrice[] = new int[MAX_FISH_TYPES];

    String fishNames[] = new String[MAX_FISH_TYPES];

    /**
     * Types must be numbered without gaps, because the first type that fails to load ends the
     * scan; e.g. 5 types leave progress at 60.
     */
    private void loadFishes() {
        while(loadFish(numFishTypes))
        {
            numFishTypes++;

            setLoadingProgess(40 + numFishTypes * 4);
        }
    }

    /**
     * The sprite sheet is a 4x4 grid, so each cell is a quarter of the image in each direction.
     * The .dat file holds a kind digit, one separator byte, a two-digit price, another separator
     * and a name up to the end of the line. E.g. kind '1' and price digits '1','2' give a swimmer
     * at price 12.
     */
    private boolean loadFish(int type) {
        if (type == MAX_FISH_TYPES)
        {
            return false;
        }

        String baseFN = "fish" + (type < 10 ? "0" : "") + type;
        fishSprites[type] = loadImage(baseFN);

        if (fishSprites[type] == null)
        {
            return false;
        }

        fishFrame[type] = 0;
        fishH[type] = fishSprites[type].getHeight() / 4;
        fishW[type] = fishSprites[type].getWidth() / 4;

        InputStream is = null;

        try
        {
            is = getClass().getResourceAsStream("/res/" +
                                                    baseFN + ".dat");

            int kindChar = is.read();

            if (kindChar == -1)
            {
                return false;
            }

            // KEY_NUM0 equals the character code of '0', so subtracting it turns an ASCII digit
            // into its value.
            fishKind[type] = kindChar - KEY_NUM0;

            int word = is.read();

            // skip separator
            if (word == -1)
            {
                return false;
            }

            word = is.read();

            int word2 = is.read();

            if (word == -1 || word2 == -1)
            {
                return false;
            }

            int price = (word - KEY_NUM0) * 10 +
                            (word2 - KEY_NUM0);

            fishPrice[type] = price;

            // skip separator
            word = is.read();
            if (word == -1)
            {
                return false;
            }

            StringBuffer name = new StringBuffer();

            word = is.read();

            while (word != -1 && word != '\n' && word != '\r')
            {
                name.append((char) word);
                word = is.read();
            }

            fishNames[type] = new String(name);

            return true;

        } catch(Exception e){
        } finally {
            try
            {
                is.close();
            } catch(Exception e){}
        }

        return false;
    }

    /**
     * For walk and swim kinds, direction 0 uses column 0 with the animation row frame4, and 1..4
     * are turning poses in column 1. Directions >= 5 are mirrored: 9 - dir picks the pose and 3 -
     * column picks the mirrored column. E.g. 9 uses column 3 with row frame4, and 6 uses column 2,
     * row 2.
     */
    private final void drawFishDir(int type, int x, int y,
                                    int dir, int frame4) {

        boolean mirrored = false;

        if (dir >= 5)
        {
            mirrored = true;
            dir = 9 - dir;
        }

        final int W = fishW[type];
        final int H = fishH[type];

        int clipX;
        int clipY;

        if (dir == 0)
        {
            clipX = 0;
            clipY = frame4;
        } else {
            clipX = 1;
            clipY = dir - 1;
        }

        if (mirrored == true)
        {
            clipX = 3 - clipX;
        }

        clipX *= W;
        clipY *= H;

        drawSprite(fishSprites[type],
                   x - W / 2,
                   y - H / 2,
                   clipX, clipY, W, H);
    }

    /**
     * The turning kind: the column is the pose chosen by moveFishTurn (0..3) and the row is the
     * animation frame.
     */
    private final void drawFishRow(int type, int x, int y,
                                    int frame, int frame4)  {
        final int W = fishW[type];
        final int H = fishH[type];

        int clipX = frame;
        int clipY = frame4;


        clipX *= W;
        clipY *= H;

        drawSprite(fishSprites[type],
                   x - W / 2,
                   y - H / 2,
                   clipX, clipY, W, H);

    }

    /**
     * For the free-roaming kind, the 16 directions map onto the 4x4 grid, column dir/4 and row
     * dir%4; e.g. direction 6 uses column 1, row 2. frame4 is not used.
     */
    private final void drawFishGrid(int type, int x, int y,
                                    int frame, int frame4) {

        final int W = fishW[type];
        final int H = fishH[type];

        int clipX = frame / 4;
        int clipY = frame % 4;


        clipX *= W;
        clipY *= H;

        drawSprite(fishSprites[type],
                   x - W / 2,
                   y - H / 2,
                   clipX, clipY, W, H);
    }

    private final void drawFishSprite(int type, int x, int y,
                                             int frame, int frame4) {
        if (fishKind[type] < KIND_TURN)
        {
            drawFishDir(type, x, y, frame, frame4);
        } else if (fishKind[type] < KIND_UFO) {
            drawFishRow(type, x, y, frame, frame4);
        } else {
            drawFishGrid(type, x, y, frame, frame4);
        }
    }

    /**
     * Text is centred under the sprite, starting half the sprite height below the fish's centre;
     * paint draws it straight onto the screen after copying the buffer.
     */
    private final void drawFishName(Graphics g2, int type,
                                    int x, int y,
                                    String name) {

        int dy = fishH[type] / 2;


        drawOutlinedText(g2, name,
                         x,
                         y + dy,
                         g2.TOP|g2.HCENTER,
                         0xffffff,
                         0x000000);

    }


    /**
     * Negative arguments mean random: any loaded type, x anywhere across the layout, and y from
     * LIMIT_Y0 plus up to 148 px, which reaches LIMIT_Y1 (178 px). Coordinates are 8.8 fixed
     * point. It fails once MAX_ACTORS fish exist.
     */
    private final boolean addFish(int type, int x, int y, String name) {
        if (numFish >= MAX_ACTORS)
        {
            return false;
        }

        if (type < 0)
        {
            type = randomInt(numFishTypes);
        }

        if (x < 0)
        {
            x = randomInt(SC_WIDTH) << 8;
        }

        if (y < 0)
        {
            y = LIMIT_Y0 + randomInt(148 << 8 );
        }

        actorType[numFish] = type;
        actorX[numFish] = x;
        actorY[numFish] = y;
        actorDir[numFish] = 0;
        actorF4[numFish] = 0;

        actorName[numFish] = name;
        resetFish(numFish);

        numFish++;

        return true;
    }

    /**
     * Shifts every later fish down one slot, keeping their order, so list indices built from the
     * actor order stay aligned; out-of-range indices are ignored.
     */
    private final void removeFish(int idx) {
        if (idx < 0 || idx >= numFish)
        {
            return;
        }

        numFish--;

        for(int i=idx;i<numFish;i++)
        {
            actorType[i] = actorType[i + 1];
            actorX[i] = actorX[i + 1];
            actorY[i] = actorY[i + 1];

            actorVX[i] = actorVX[i + 1];
            actorVY[i] = actorVY[i + 1];

            actorDir[i] = actorDir[i + 1];
            actorF4[i] = actorF4[i + 1];

            actorName[i] = actorName[i + 1];
        }

    }


    /**
     * With dir -1, it turns one step either way and wraps to 0..15. Directions 3, 4, 5, 11, 12 and
     * 13 (the near-vertical ones) are replaced by a neighbour, and one time in 20 the heading is
     * mirrored left-right (8 - dir). Speed is 512..764 in 8.8 units; e.g. direction 8 at the
     * minimum moves 2 px per tick to the right.
     */
    private final void setFishDir(int idx, int dir) {


        int rndDir = dir;
        if (rndDir == -1)
        {
            rndDir = 1;

            if (randomInt(2) == 0)
            {
                rndDir = -rndDir;
            }

            rndDir = actorDir[idx] + rndDir;

            rndDir = rndDir & 0xf;

            if (rndDir == 0x3 ||
                rndDir == 0x4)
            {
                rndDir = 0x2;
            } else if (rndDir == 0x5) {
                rndDir = 0x6;
            } else if(rndDir == 0xb||
                      rndDir == 0xc) {
                rndDir = 0xa;
            } else if(rndDir == 0xd) {
                rndDir = 0xe;
            }

            if (randomInt(20) == 0)
            {
                // 8 - dir mirrors the x component: dirDX[8 - d] equals -dirDX[d] with dirDY
                // unchanged, e.g. 2 becomes 6.
                rndDir = 8 - rndDir;
                rndDir = rndDir & 0xf;
            }
        }

        dir = rndDir;

        actorDir[idx] = dir;

        int r = randomInt(64) + 128;
        int vel = (r * 4);

        actorVX[idx] = vel * dirDX[dir] / 4;
        actorVY[idx] = vel * dirDY[dir] / 4;

    }

    /**
     * Free-roaming fish get a new random heading. The others get a random velocity in 8.8 units,
     * VX in -127..127 and VY in -63..63, with VX re-drawn until it is non-zero so the fish has a
     * left or right heading to turn toward.
     */
    private final void resetFish(int idx) {
        if (fishKind[actorType[idx]] == KIND_UFO)
        {
            setFishDir(idx, -1);
        } else {
            do
            {
                actorVX[idx] = randomSigned(128);
            }while(actorVX[idx] == 0);

            actorVY[idx] = randomSigned(64);
        }
    }

    /**
     * Positions are shifted right by 8 to convert 8.8 fixed point to pixels.
     */
    private final void drawFishes() {
        for(int i=0;i<numFish;i++)
        {
            drawFishSprite(actorType[i],
                           actorX[i] >> 8,
                           actorY[i] >> 8,
                           actorDir[i],
                           actorF4[i]);
        }
    }

    /**
     * Called from paint with the screen Graphics, so names sit on top of the copied buffer.
     */
    private final void drawFishNames(Graphics g2) {
        if (namesEnabled == 0)
        {
            return;
        }

        for(int i=0;i<numFish;i++)
        {
            drawFishName(g2, actorType[i],
                           actorX[i] >> 8,
                           actorY[i] >> 8,
                           actorName[i]);
        }
    }

    private final void updateFishes() {
        for(int i=0;i<numFish;i++)
        {
            updateFish(i);
        }
    }

    private final void updateFish(int i) {
        switch (fishKind[actorType[i]])
        {
            case KIND_SWIM:
                moveFishSwim(i);
            break;
            case KIND_WALK:
                moveFishWalk(i);
            break;
            case KIND_TURN:
                moveFishTurn(i);
            break;
            case KIND_UFO:
                moveFishRandom(i);
            break;
        }
    }


    /**
     * The fish first turns its sprite one step every other tick toward direction 0 (left) or 9
     * (right), without moving; a full turn takes 9 steps, 18 ticks. It then moves, advances the
     * animation frame every 10 ticks, and picks a new velocity at the tank edge or with a 1 in 100
     * chance per tick.
     */
    private final void moveFishWalk(int i) {
        // turn towards the moving direction first
        if(actorVX[i] < 0 && actorDir[i] != 0)
        {
            if (counter % 2 == 0)
            {
                actorDir[i]--;
            }
            return;
        } else if(actorVX[i] > 0 && actorDir[i] != 9) {
            if (counter % 2 == 0)
            {
                actorDir[i]++;
            }
            return;
        }

        boolean reset = randomInt(100) == 0;

        actorX[i] += actorVX[i];
        actorY[i] += actorVY[i];

        if (counter % 10 == 0)
        {

            actorF4[i] ++;
            actorF4[i] = actorF4[i] & 0x3;
        }

        if (actorX[i] < LIMIT_X0)
        {
            reset = true;
            actorX[i] = LIMIT_X0;
        }

        if (actorX[i] > LIMIT_X1)
        {
            reset = true;
            actorX[i] = LIMIT_X1;
        }

        if (actorY[i] < LIMIT_Y0)
        {
            reset = true;
            actorY[i] = LIMIT_Y0;
        }

        if (actorY[i] > LIMIT_Y1)
        {
            reset = true;
            actorY[i] = LIMIT_Y1;
        }

        if (reset == true)
        {
            resetFish(i);
        }
    }

    // tank bounds in 8.8 fixed point
    final static int LIMIT_X0 = 0;
    final static int LIMIT_X1 = 176 << 8;
    /**
     * The water occupies 30..178 px vertically, above the soft-key icons drawn at y=176.
     */
    final static int LIMIT_Y0 = 30 << 8;
    final static int LIMIT_Y1 = 178 << 8;

    /**
     * Moves in bursts: the position advances by 6 times the velocity, then the velocity decays to
     * 240/256 of its value each tick. Once |VX| falls under 16, a new random velocity is drawn;
     * e.g. VX=128 first moves 3 px per tick and fades over a few dozen ticks.
     */
    private final void moveFishSwim(int i) {
        if(actorVX[i] < 0 && actorDir[i] != 0)
        {
            if (counter % 2 == 0)
            {
                actorDir[i]--;
            }
            return;
        } else if(actorVX[i] > 0 && actorDir[i] != 9) {
            if (counter % 2 == 0)
            {
                actorDir[i]++;
            }
            return;
        }

        boolean reset = false;

        final int FPS = 24;
        final int ACCEL = 240;

        final int MAX_VEL = 16;




        actorX[i] += actorVX[i] * (FPS / 4);
        actorY[i] += actorVY[i] * (FPS / 4);

        actorVX[i] = (actorVX[i] * ACCEL) >> 8;
        actorVY[i] = (actorVY[i] * ACCEL) >> 8;

        if (actorVX[i] > -MAX_VEL &&
            actorVX[i] < +MAX_VEL)
        {
            reset = true;
        }

        if (counter % 10 == 0)
        {

            actorF4[i] ++;
            actorF4[i] = actorF4[i] & 0x3;
        }

        if (actorX[i] < LIMIT_X0)
        {
            reset = true;
            actorX[i] = LIMIT_X0;
        }

        if (actorX[i] > LIMIT_X1)
        {
            reset = true;
            actorX[i] = LIMIT_X1;
        }

        if (actorY[i] < LIMIT_Y0)
        {
            reset = true;
            actorY[i] = LIMIT_Y0;
        }

        if (actorY[i] > LIMIT_Y1)
        {
            reset = true;
            actorY[i] = LIMIT_Y1;
        }

        if (reset == true)
        {
            resetFish(i);
        }
    }

    /**
     * The pose comes from VX: under -64 gives 0, -64..-1 gives 1, 0..63 gives 2, and 64 or more
     * gives 3. The fish steps one pose every other tick until it matches and only then moves; it
     * gets a new velocity at the edge or with a 1 in 100 chance.
     */
    private final void moveFishTurn(int i) {
        boolean reset = randomInt(100) == 0;


        int frame = -1;

        int accel = 64;



        if (actorVX[i] < -accel)
        {
            frame = 0;
        } else if(actorVX[i] < 0) {
            frame = 1;
        } else if(actorVX[i] < +accel) {
            frame = 2;
        } else {
            frame = 3;
        }

        if (frame != actorDir[i])
        {
            if (counter % 2 == 0)
            {
                if (frame > actorDir[i])
                {
                    actorDir[i]++;
                } else {
                    actorDir[i]--;
                }
            }
            return;
        }

        actorX[i] += actorVX[i];
        actorY[i] += actorVY[i];

        if (counter % 10 == 0)
        {

            actorF4[i] ++;
            actorF4[i] = actorF4[i] & 0x3;
        }

        if (actorX[i] < LIMIT_X0)
        {
            reset = true;
            actorX[i] = LIMIT_X0;
        }

        if (actorX[i] > LIMIT_X1)
        {
            reset = true;
            actorX[i] = LIMIT_X1;
        }

        if (actorY[i] < LIMIT_Y0)
        {
            reset = true;
            actorY[i] = LIMIT_Y0;
        }

        if (actorY[i] > LIMIT_Y1)
        {
            reset = true;
            actorY[i] = LIMIT_Y1;
        }

        if (reset == true)
        {
            resetFish(i);
        }
    }

    /**
     * Roams in one of 16 headings. One tick in 30 turns it randomly, and hitting a wall reflects
     * the heading: side walls mirror x (8 - dir), top and bottom mirror y (-dir), e.g. 4 becomes
     * 12. Vertical checks come last, so in a corner only the y reflection applies. Every turn also
     * draws a new speed.
     */
    private final void moveFishRandom(int i) {

        final int TURN = 99;

        int turnTo = -2;

        if(randomInt(30) == 0)
        {
            turnTo = TURN;
        }


        actorX[i] += actorVX[i];
        actorY[i] += actorVY[i];

        if (counter % 10 == 0)
        {

            actorF4[i] ++;
            actorF4[i] = actorF4[i] & 0x3;
        }

        if (actorX[i] < LIMIT_X0)
        {
            actorX[i] = LIMIT_X0;

            turnTo = 8 - actorDir[i];
            turnTo &= 0xf;
        }

        if (actorX[i] > LIMIT_X1)
        {
            actorX[i] = LIMIT_X1;

            turnTo = 8 - actorDir[i];
            turnTo &= 0xf;
        }

        if (actorY[i] < LIMIT_Y0)
        {
            actorY[i] = LIMIT_Y0;

            turnTo = -actorDir[i];
            turnTo &= 0xf;
        }

        if (actorY[i] > LIMIT_Y1)
        {
            actorY[i] = LIMIT_Y1;

            turnTo = -actorDir[i];
            turnTo &= 0xf;
        }

        if (turnTo == TURN)
        {
            setFishDir(i, -1);
        } else if(turnTo >= 0) {
            setFishDir(i, turnTo);
        }

    }


    /**
     * Parallel per-fish arrays, valid at indices 0..numFish-1. X, Y and the velocities are 8.8
     * fixed point, F4 is the animation frame 0..3, and Dir is read according to the fish's kind.
     */
    final static int MAX_ACTORS = 64;


    int actorType[] = new int[MAX_ACTORS];
    int actorX[] = new int[MAX_ACTORS];
    int actorY[] = new int[MAX_ACTORS];
    int actorVX[] = new int[MAX_ACTORS];
    int actorVY[] = new int[MAX_ACTORS];
    int actorDir[] = new int[MAX_ACTORS];
    int actorF4[] = new int[MAX_ACTORS];
    String actorName[] = new String[MAX_ACTORS];

    int numFish = 0;



    /**
     * 16 headings, each with |dx|+|dy| = 4: index 0 points left, 4 down, 8 right and 12 up (screen
     * y grows downward).
     */
    int dirDX[] = new int[]{-4, -3, -2, -1,
                               0, 1, 2, 3, 4, 3,
                               2, 1, 0,
                               -1, -2, -3};

    int dirDY[] = new int[]{0, 1, 2, 3,
                               4, 3, 2, 1, 0, -1,
                               -2, -3, -4,
                               -3, -2, -1};

    /**
     * Bubbles are simulated in whole pixels; each of the four types picks an 8x8 frame.
     */
    final static int NUM_BUBBLES = 16;

    int bubbleX[] = new int[NUM_BUBBLES];
    int bubbleY[] = new int[NUM_BUBBLES];
    int bubbleType[] = new int[NUM_BUBBLES];





    /**
     * startHour counts hours since the epoch (see currentHour), and namesEnabled is 0 or 1.
     */
    int money = 0;
    int startHour = 0;
    int namesEnabled = 0;

    /**
     * Rows for SHOP_LIST and FISH_LIST, rebuilt each time a list opens; MAX_ACTORS covers both the
     * fish-type count and the fish count.
     */
    int numListItems = 0;
    int listFishType[] = new int[MAX_ACTORS];
    int listPrice[] = new int[MAX_ACTORS];
    String listName[] = new String[MAX_ACTORS];

    /**
     * Random starting heights spread the first bubbles over the screen instead of releasing them
     * all from the bottom at once.
     */
    private void initBubbles() {
        for(int i=0;i<NUM_BUBBLES;i++)
        {
            resetBubble(i);
            bubbleY[i] = randomInt(SC_HEIGHT);
        }
    }

    /**
     * New bubbles start at the bottom centre (88, 208) with a random one of the 4 frames, which
     * are stacked vertically in the bubble image.
     */
    private void resetBubble(int idx) {
        bubbleType[idx] = randomInt(4);
        bubbleX[idx] = 88;
        bubbleY[idx] = 208;
    }

    /**
     * Each tick a bubble drifts -1..1 px sideways and rises 1 or 2 px; it respawns at the bottom
     * after passing the top.
     */
    private void updateBubbles() {
        for(int i=0;i<NUM_BUBBLES;i++)
        {
            bubbleX[i] += randomSigned(2);
            bubbleY[i] -= 1 + randomInt(2);

            if (bubbleY[i] < 0)
            {
                resetBubble(i);
            }
        }
    }

    private final void drawBubbles() {
        for(int i=0;i<NUM_BUBBLES;i++)
        {
            drawSprite(imgBubble,
                           bubbleX[i] - 4,
                           bubbleY[i] - 4,
                           0, bubbleType[i] * 8,
                           8, 8);
        }
    }

    /**
     * Draws in back-to-front order: background, bubbles, fish, then two 32x32 soft-key icons from
     * the button sheet in the bottom corners.
     */
    private final void drawScene() {
        if (imgBack != null)
        {

            g.drawImage(imgBack, 0, 0, Graphics.TOP | Graphics.LEFT);

        }
        drawBubbles();
        drawFishes();


        drawSprite(imgButtons, 0, 176, 0, 0, 32, 32);
        drawSprite(imgButtons, 176 - 32, 176, 32, 0, 32, 32);
    }

    private final void drawStats(Graphics g2) {
        if (this.menu == SHOP_LIST || this.menu == FISH_LIST)
        {
            drawMoneyPanel(g2);
        }
    }

    /**
     * Requests a buffer redraw every tick, and with a 1 in 30 chance per tick (about every 3 s)
     * plays the ambient sound.
     */
    private final void updateGame() {
        updateFishes();
        updateBubbles();

        requestUpdate();

        if (soundEnabled == true && randomInt(30) == 0)
        {
            playSound(SND_ANIM);
        }


    }



    /**
     * Whole hours since the epoch; e.g. 7,200,000 ms gives 2.
     */
    private final int currentHour() {

        final int hour = 3600 * 1000;

        return (int) (this.now() / hour);
    }

    /**
     * Starts with 25 money and an empty tank, and records the start hour used for the start bonus.
     */
    private final void newGame() {
        money = 25;
        startHour = currentHour();
        numFish = 0;

        startGame();
        markLoaded();
    }

    private final void toggleNames() {
        namesEnabled = 1 - namesEnabled;

        gameMenuItems[NAMES] = namesEnabled == 0 ? "Names hidden" : "Names shown";
    }


    /**
     * Appends without a bounds check; the callers clear the count first and add at most 20 types
     * or 64 fish, within the 64 slots.
     */
    private final void addListItem(int fishType, String description, int price) {
        listFishType[numListItems] = fishType;
        listName[numListItems] = description;
        listPrice[numListItems] = price;
        numListItems++;
    }

    private final void fillShopList() {
        numListItems = 0;

        for(int i=0;i<numFishTypes;i++)
        {
            addListItem(i, fishNames[i], fishPrice[i]);
        }
    }

    /**
     * The selection is set before the list is filled; the redraw that reads the list comes on a
     * later tick.
     */
    private final void showShopList() {
        openMenu(SHOP_LIST, 0);
        fillShopList();
    }

    private final void fillFishList() {
        numListItems = 0;

        for(int i=0;i<numFish;i++)
        {
            // Selling pays half the type's price with integer division; e.g. 15 pays 7.
            addListItem(actorType[i], actorName[i], fishPrice[actorType[i]] / 2);
        }
    }

    private final void showFishList() {
        openMenu(FISH_LIST, 0);
        fillFishList();
    }


    /**
     * The animation frame comes from the wall clock, cycling 0..3 every 250 ms. It draws money as
     * 6 digits, the 1-based item number as 2, the preview sprite at (100,100) and the price as 3
     * digits.
     */
    private final void drawInfo() {
        int frame = (int) ((this.now() / 250) & 0x3);

        drawNumber(money, 6, 98, 57);

        drawNumber(selected + 1, 2, 32, 92);

        drawFishSprite(listFishType[selected], 100, 100, 0, frame);

        drawNumber(listPrice[selected], 3, 98, 162);
    }

    /**
     * Labels are right-aligned to the layout centre x=88; drawn by paint onto the screen in a
     * large bold system font.
     */
    private final void drawMoneyPanel(Graphics g2) {
        g2.setFont(Font.getFont          (Font.FACE_PROPORTIONAL, Font.STYLE_BOLD, Font.SIZE_LARGE));

        drawOutlinedText(g2, "Money:", 88, 55, g2.TOP | g2.RIGHT, 0xffffff, 0);
        drawOutlinedText(g2, "Price:", 88, 160, g2.TOP | g2.RIGHT, 0xffffff, 0);

        drawOutlinedText(g2,
                         listName[selected],
                         88, 130, g2.TOP | g2.HCENTER, 0xffffff, 0);
    }

    /**
     * Money is taken only after the fish was added, so a full tank costs nothing. The name form
     * then edits the newest fish, at index numFish - 1.
     */
    private final void buyFish() {
        int price = listPrice[selected];

        if (money < price)
        {
            return;
        }

        if (addFish(selected, -1, -1,
                    fishNames[listFishType[selected]])
                        == false)
        {
            return;
        }

        money = money - listPrice[selected];

        showNameForm();
    }

    /**
     * The fish list mirrors the actor order, so selected removes the matching fish. The list is
     * then rebuilt and the cursor clamped; after the last sale SETTINGS reopens on the "Sell fish"
     * row.
     */
    private final void sellFish() {
        money = money + listPrice[selected];
        removeFish(selected);

        fillFishList();

        if (selected >= numFish)
        {
            selected = numFish - 1;
        }

        if (selected < 0)
        {
            // no more fishes
            openMenu(SETTINGS, 1);
        }

        requestUpdate();
    }

    /**
     * The right soft key returns to SETTINGS on the row that opened the list (0 buy, 1 sell).
     * UP/LEFT and DOWN/RIGHT wrap around; e.g. with 5 rows, UP at 0 gives (0+5-1)%5 = 4.
     */
    private final void handleListKey(int keyCode) {
        if (keyCode == FishTankCanvas.RSK)
        {
            // back to the settings menu
            int number = 1;

            if (menu == SHOP_LIST)
            {
                number = 0;
            }

            openMenu(SETTINGS, number);
            return;
        }

        if(keyCode == FishTankCanvas.FIRE ||
           keyCode == FishTankCanvas.LSK) {
            if (menu == SHOP_LIST)
            {
                buyFish();
            } else if (menu == FISH_LIST) {
                sellFish();
            }
        } else if(keyCode == FishTankCanvas.UP ||
                  keyCode == FishTankCanvas.LEFT) {
            selected = (selected + numListItems - 1) % numListItems;
        } else if(keyCode == FishTankCanvas.DOWN ||
                  keyCode == FishTankCanvas.RIGHT) {
            selected = (selected + 1) % numListItems;
        }
        requestUpdate();
    }

    private final void flagRedrawShop() {
        requestUpdate();
    }


    /**
     * The rename form is shown through the midlet, and its commands go to a CommandHandler created
     * for this canvas.
     */
    Form nameForm;
    TextField nameField;

    Command doneCommand = new Command("Done",

                                     Command.OK,
                                     1);
    Command cancelCommand = new Command("Cancel",

                                                Command.CANCEL,
                                                2);

    /**
     * Prefills the field with the newest fish's name, which buyFish sets to the type name, and
     * limits it to 20 characters.
     */
    private void showNameForm() {
        String title = "Name of your fish?";

        nameForm = new Form(title);

        final String msg = "You can rename your new fish:";

        nameField = new TextField(msg,
                                    actorName[numFish - 1],
                                    20,
                                    TextField.ANY);
        nameForm.append(nameField);

        nameForm.addCommand(doneCommand);

        nameForm.addCommand(cancelCommand);

        nameForm.setCommandListener(new CommandHandler(this));

        midlet.showScreen(nameForm);
    }

    /**
     * With no game loaded, a new game starts first, so buying and selling always have money and a
     * tank. Rows 0 and 1 coincide with OPT_GAME and OPT_NEW; selling opens only when there is at
     * least one fish.
     */
    private final void activateGameItem() {
        if (loaded == false)
        {
            newGame();
        }

        switch (selected)
        {
            case OPT_GAME:
                showShopList();
            break;
            case OPT_NEW:
                if (this.numFish > 0)
                {
                    showFishList();
                }
            break;
            case NAMES:
                toggleNames();
            break;
        }
    }

    private final void onOtherKey(int keyCode) {
    }

    // hours between two start bonuses
    final static int BONUS_HOURS = 8;

    /**
     * Adds 100 money when the cheat sequence in handleKey completes.
     */
    private final void applyCheat() {
        money += 100;
    }

    /**
     * Reads fields in exactly the order saveGame writes them. It grants 10 money if 8 or more
     * hours have passed since the stored hour, then resets the stored hour to now. E.g. stored 100
     * and now 109 adds 10 and stores 109, so the next bonus is measured from this start.
     */
    private final void loadGame(DataInputStream is) throws IOException {
        startHour = is.readInt();

        money = is.readInt();

        namesEnabled = is.readInt();

        numFish = is.readInt();

        readInts(is, actorType, 0, numFish);
        readInts(is, actorX, 0, numFish);
        readInts(is, actorY, 0, numFish);
        readInts(is, actorVX, 0, numFish);
        readInts(is, actorVY, 0, numFish);
        readInts(is, actorDir, 0, numFish);
        readInts(is, actorF4, 0, numFish);
        readStrings(is, actorName, 0, numFish);

        int thisHour = currentHour();

        int hours = thisHour - startHour;

        if (hours >= BONUS_HOURS)
        {
            money += 10;

        }

        startHour = thisHour;

        gameMenuItems[NAMES] = namesEnabled == 0 ? "Names hidden" : "Names shown";
    }

    /**
     * Field order must match loadGame; prices are not saved because initAssets rebuilds them each
     * start.
     */
    private final void saveGame(DataOutputStream os) throws IOException {
        os.writeInt(startHour);
        os.writeInt(money);
        os.writeInt(namesEnabled);

        os.writeInt(numFish);

        writeInts(os, actorType, 0, numFish);
        writeInts(os, actorX, 0, numFish);
        writeInts(os, actorY, 0, numFish);
        writeInts(os, actorVX, 0, numFish);
        writeInts(os, actorVY, 0, numFish);
        writeInts(os, actorDir, 0, numFish);
        writeInts(os, actorF4, 0, numFish);
        writeStrings(os, actorName, 0, numFish);

    }
}
