/*
 * Drives one framed dialog through show(), then update(elapsed) on each tick and paint(g), with
 * reset() or clearFlags() to reuse it. show() must come before setPosition(), showText(),
 * scrollTo() and trimWidth(), because they all read the frame image's width as the border size.
 * setTexts() computes its ramp from the current height. update() first lets layoutFrame() scale
 * the frame about its centre, then advances the title, text and choice stages in turn. It ends
 * with updateLayout(), which places the title against the frame's bottom edge.
 */
import javax.microedition.lcdui.Graphics;

/**
 * Framed text box shown in stages: the frame grows out of its centre along the openRamps ramp
 * chain, an optional title slides in on titleRamps[0], then the text is typed out. If choice texts
 * were set, the frame grows along choiceRamps[0] and two choice labels appear with a hint marker.
 */
public final class Dialog
{
    /**
     * Top-left corner of the full box. The opening frame is centred inside origin plus width and
     * height.
     */
    private Point origin = new Point();
    private int width;
    private int height;
    private Frame frame = new Frame();
    private Animation title = new Animation();
    private Animation subtitle = new Animation();
    /**
     * startOpening() chains these through Ramp.next. Only openRamps[0] is stepped and tested here,
     * and its value scales the frame size through Atlas.fromFixed.
     */
    private Ramp[] openRamps = new Ramp[3];
    private Ramp[] titleRamps = new Ramp[3];
    /**
     * setTexts() splits these from the text height up to that height plus two label heights.
     * Element 0 sets the frame height while the labels make room.
     */
    private Ramp[] choiceRamps = new Ramp[4];
    private TextBox textArea = new TextBox();
    /**
     * The title's x offset from origin.x: 2 after show(), and kept between the border and the
     * frame's far edge by scrollTo().
     */
    private int offsetX;
    private boolean visible;
    private boolean hasSubtitle;
    private boolean hasButtons;
    private TextBuffer choiceLabels[];
    private Animation hint;
    /**
     * Set once the choice labels appear. setVisible() shows them again only while this is set.
     */
    private boolean finished;
    /**
     * Index into choiceLabels. Once the choices are shown, each press of key 64 or 32 moves it by
     * (i + 1) % 2, so it goes 0, 1, 0.
     */
    private int selectedChoice;
    
    public Dialog()
    {
        // openRamps and titleRamps have the same length, so one loop fills both.
        for (int i = 0; i < titleRamps.length; i++)
        {
            openRamps[i] = new Ramp();
            titleRamps[i] = new Ramp();
        }
        
        for (int i = 0; i < choiceRamps.length; i++)
        {
            choiceRamps[i] = new Ramp();
        }
        
        choiceLabels = new TextBuffer[2];
        hint = new Animation();
        
        for (int i = 0; i < choiceLabels.length; i++)
        {
            choiceLabels[i] = new TextBuffer(Atlas.font);
        }
        
        // reset() calls clearFlags(), which writes to labels and hint, so both must exist before
        // this call.
        reset();
    }
    
    /**
     * Clears size, position and flags but keeps the frame image, title, ramps and text. Only
     * startOpening() reconfigures the ramps.
     */
    public final void reset()
    {
        origin.clear();
        height = 0;
        width = 0;
        visible = true;
        offsetX = 0;
        clearFlags();
    }
    
    public final void setMarkerIcon(Atlas icon)
    {
        textArea.setIcon(icon, 3, true);
    }
    
    /**
     * Each stage counts only if it is used: the title ramp only with a title, and the choice ramp
     * only after setTexts().
     */
    public final boolean isComplete()
    {
        return ((openRamps == null || openRamps[0].isFinished()) && (!hasSubtitle || titleRamps[0]
                .isFinished())) && textArea.isDone() && (!hasButtons || choiceRamps[0].isFinished());
    }
    
    public final int getTotalHeight()
    {
        // For example, a box 60 high with a title whose frameSize is 12 gives 72.
        return height + getSubtitleHeight();
    }
    
    public final int getSubtitleHeight()
    {
        return hasSubtitle ? title.frameSize : 0;
    }
    
    public final int getWidth()
    {
        return width;
    }
    
    public final int getSelectedChoice()
    {
        return selectedChoice;
    }
    
    public final boolean isFinished()
    {
        return finished;
    }
    
    /**
     * A title image yields two animations of it, the second on frame 1. paint() draws the first
     * before the frame and the second after it, so the frame sits between them.
     */
    public final void show(Atlas frameImage, int color, Atlas titleImage, Atlas hintImage)
    {
        frame.setImage(frameImage, color);
        
        if (titleImage == null)
        {
            hasSubtitle = false;
        }
        else
        {
            hasSubtitle = true;
            title.init(titleImage, 2, 0);
            subtitle.init(titleImage, 2, 0);
            subtitle.setFrame(1);
            offsetX = 2;
        }
        
        hint.init(hintImage, 0, 0);
        // After startOpening() sets up the ramps, the first open and title ramps are completed.
        // layoutFrame(0) then moves the frame only if openRamps[0] still reports unfinished.
        startOpening();
        
        if (openRamps != null)
        {
            openRamps[0].complete();
        }
        
        titleRamps[0].complete();
        layoutFrame(0);
        
        updateLayout();
    }
    
    public final void paint(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        
        if (hasSubtitle)
        {
            title.paint(g);
        }
        
        frame.paint(g);
        
        if (hasSubtitle)
        {
            subtitle.paint(g);
        }
        
        textArea.paint(g);
        choiceLabels[0].paint(g);
        choiceLabels[1].paint(g);
        hint.paint(g);
    }
    
    public final void update(int elapsed)
    {
        // The title parts start each tick hidden and are shown again only once the opening ramp
        // has finished and the dialog is visible.
        title.visible = false;
        subtitle.visible = false;
        layoutFrame(elapsed);
        
        // Nothing past the opening runs until openRamps[0] is finished. With a title, the text
        // also waits for titleRamps[0].
        if (openRamps == null || openRamps[0].isFinished())
        {
            textArea.setVisible(visible);
            
            if (!hasSubtitle)
            {
                textArea.update(elapsed);
            }
            else
            {
                if (visible)
                {
                    title.visible = true;
                    subtitle.visible = true;
                }
                else
                {
                    title.visible = false;
                    subtitle.visible = false;
                }
                
                // With a title, the text is held back until the title ramp has finished.
                titleRamps[0].step(elapsed);
                
                if (titleRamps[0].isFinished())
                {
                    textArea.update(elapsed);
                }
            }
            
            if ((hasButtons) && (textArea.isDone()))
            {
                if (!choiceRamps[0].isFinished())
                {
                    // The text's icon is removed while the frame grows to make room for the labels.
                    textArea.setIcon(null, 0, false);
                    choiceRamps[0].step(elapsed);
                    
                    if (choiceRamps[0].isFinished())
                    {
                        choiceLabels[0].visible = true;
                        choiceLabels[1].visible = true;
                        hint.visible = true;
                        finished = true;
                        
                        // The labels sit one font line below the text, centred as a pair with a
                        // gap of three hint widths. For example, labels 40 and 30 wide, a hint 8
                        // wide and width 120 give a gap of 24 and a total of 94. The first label
                        // lands at origin.x + 13 and the second at origin.x + 77.
                        int top = textArea.getTop() + textArea.getHeight() + Atlas.font.height;
                        int gap = hint.getWidth() * 3;
                        int total = choiceLabels[0].getWidth() + choiceLabels[1].getWidth() + gap;
                        int left = origin.x + (width - total) / 2;
                        choiceLabels[0].setPosition(left, top);
                        choiceLabels[1].setPosition(left + choiceLabels[0].getWidth() + gap, top);
                        selectChoice(0);
                    }
                    
                    // Frame height follows choiceRamps on each step until that ramp finishes.
                    frame.setHeight(choiceRamps[0].value());
                }
                else if (Atlas.isPressedKey(64) || Atlas.isPressedKey(32))
                {
                    // toggle the selected choice on key input
                    selectChoice((selectedChoice + 1) % choiceLabels.length);
                }
            }
        }
        
        if (hasSubtitle)
        {
            title.advance(elapsed);
            subtitle.advance(elapsed);
        }
        
        updateLayout();
    }
    
    public final void setSize(int newWidth, int newHeight)
    {
        width = newWidth;
        height = newHeight;
    }
    
    public final void setPosition(int x, int y)
    {
        // The text is inset by one border tile on both axes, and the tile size is the frame
        // image's width.
        textArea.setPosition(x + frame.image.getWidth(), y + frame.image
                .getWidth());
        origin.set(x, y);
    }
    
    public final void scrollTo(int x)
    {
        // Example with border 8, frame width 100, title width 20 and origin.x 10: x 50 gives 20; x
        // 15 gives -15, raised to 8; x 200 gives 170, lowered to 100 - (20 + 8) = 72.
        offsetX = (x - title.getWidth() - origin.x);
        
        if (offsetX < frame.image.getWidth())
        {
            offsetX = frame.image.getWidth();
        }
        else if (offsetX + title.getWidth() > frame.width
                - frame.image.getWidth())
        {
            offsetX = (frame.width - (title.getWidth() + frame.image
                    .getWidth()));
        }
    }
    
    public final void showText(int textId, int boxWidth, int boxHeight)
    {
        showChars(Atlas.getString(textId).toCharArray(), boxWidth, boxHeight);
    }
    
    final void showChars(char[] text, int boxWidth, int boxHeight)
    {
        Atlas upIcon = Atlas.arrowUp;
        Atlas downIcon = Atlas.arrowDown;
        Atlas markerIcon = Atlas.iconMarker;
        textArea.init(Atlas.font, upIcon, downIcon, markerIcon, false,
                true);
        int border = frame.image.getWidth() << 1;
        
        // A boxWidth of 0 wraps the text into the current size minus both borders and leaves the
        // box size alone.
        if (boxWidth == 0)
        {
            textArea.setText(text, width - border, height - border, true);
        }
        else
        {
            // Otherwise the box takes boxWidth, and its height follows the wrapped text. With
            // boxWidth 120 and a border of 16 the text wraps at 104, and text 40 high makes the
            // frame 56. A boxHeight of 0 is passed on unchanged.
            if (boxHeight != 0)
            {
                boxHeight -= border;
            }
            
            textArea.setText(text, boxWidth - border, boxHeight, true);
            frame.setSize(boxWidth, textArea.getHeight() + border);
            width = boxWidth;
            height = frame.height;
        }
        
        textArea.setPosition(origin.x + frame.image.getWidth(), origin.y + frame.image
                .getWidth());
    }
    
    public final void setTexts(int firstTextId, int secondTextId)
    {
        String firstText = Atlas.getString(firstTextId);
        String secondText = Atlas.getString(secondTextId);
        char[] firstChars = firstText.toCharArray();
        char[] secondChars = secondText.toCharArray();
        choiceLabels[0].setText(firstChars);
        choiceLabels[1].setText(secondChars);
        hasButtons = true;
        // The frame will grow by two label heights, for example from 56 to 80 with 12-pixel
        // labels. Only this method sets hasButtons.
        Ramp.splitRamps(choiceRamps, height, height + (choiceLabels[0].getHeight() << 1), 250, 100);
    }
    
    public final void trimWidth(int minWidth)
    {
        // Example: text 90 wide and a border of 16 make 106, and a minWidth of 120 raises that to
        // 120. This shrinks a 150-wide dialog but leaves a 100-wide one as it is.
        textArea.fitWidth();
        // Text width plus both borders. A minWidth of 0 means no minimum, and the dialog only
        // ever shrinks here.
        int newWidth = textArea.getWidth() + (frame.image.getWidth() << 1);
        
        if (minWidth != 0)
        {
            if (newWidth < minWidth)
            {
                newWidth = minWidth;
            }
        }
        
        if (newWidth < width)
        {
            frame.setWidth(newWidth);
            width = newWidth;
        }
    }
    
    public final void startOpening()
    {
        // The three open stages are linked through next, and the last one ends in null. titleRamps
        // are split from title.frameSize down to 2, which updateLayout() turns into the title's
        // rise.
        openRamps[0].configure(512, 1200, 3000, 0);
        openRamps[1].configure(1200, 850, 3200, 0);
        openRamps[2].configure(850, 1024, 3200, 0);
        openRamps[0].next = openRamps[1];
        openRamps[1].next = openRamps[2];
        openRamps[2].next = null;
        Ramp.splitRamps(titleRamps, title.frameSize, 2, 200, 0);
        textArea.setVisible(false);
        layoutFrame(0);
        updateLayout();
    }
    
    public final void setVisible(boolean shown)
    {
        visible = shown;
        textArea.setVisible(shown);
        
        // The title parts show only after the opening. The labels and hint show only once the
        // choices have finished appearing.
        if ((shown) && (openRamps == null || openRamps[0].isFinished()))
        {
            title.visible = true;
            subtitle.visible = true;
        }
        else
        {
            title.visible = false;
            subtitle.visible = false;
        }
        
        if ((shown) && (finished) && (choiceRamps[0].isFinished()))
        {
            choiceLabels[0].visible = true;
            choiceLabels[1].visible = true;
            hint.visible = true;
        }
        else
        {
            choiceLabels[0].visible = false;
            choiceLabels[1].visible = false;
            hint.visible = false;
        }
    }
    
    private void updateLayout()
    {
        if (openRamps == null || openRamps[0].isFinished())
        {
            title.visible = visible;
            subtitle.visible = visible;
        }
        else
        {
            title.visible = false;
            subtitle.visible = false;
        }
        
        if (hasSubtitle)
        {
            // The title's top sits rise pixels above the frame's bottom edge, and paint() draws it
            // behind the frame. With frame.y 20 and height 60, a ramp running from frameSize 12 to
            // 2 moves it from y 65 (rise 15) to y 75 (rise 5).
            int rise = 3 + titleRamps[0].value();
            int titleX = origin.x + offsetX;
            title.setOffset(titleX, frame.y + frame.height - rise);
            subtitle.setOffset(titleX, frame.y + frame.height - rise);
        }
    }
    
    public final void clearFlags()
    {
        // Hides the choice labels and hint and drops the choice stage. The ramps and
        // selectedChoice are kept.
        hasButtons = false;
        finished = false;
        choiceLabels[0].visible = false;
        choiceLabels[1].visible = false;
        hint.visible = false;
    }
    
    private void layoutFrame(int elapsed)
    {
        // frameBounds is a shared static Rect, cleared on every call.
        frameBounds.clear();
        
        // The frame is scaled about the box centre. If the scaled size comes to 120 by 80 for a
        // 100 by 60 box, the frame sits at the origin minus (10, 10). Once the ramp has finished,
        // this method no longer touches the frame.
        if (openRamps != null && !openRamps[0].isFinished())
        {
            openRamps[0].step(elapsed);
            int scale = openRamps[0].value();
            int scaledWidth = width * scale;
            int scaledHeight = height * scale;
            frameBounds.x = (origin.x + (width - Atlas.fromFixed(scaledWidth)) / 2);
            frameBounds.y = (origin.y + (height - Atlas.fromFixed(scaledHeight)) / 2);
            frameBounds.width = Atlas.fromFixed(scaledWidth);
            frameBounds.height = Atlas.fromFixed(scaledHeight);
            frame.setPosition(frameBounds.x, frameBounds.y);
            frame.setSize(frameBounds.width, frameBounds.height);
        }
    }
    
    private void selectChoice(int index)
    {
        selectedChoice = index;
        
        // A negative index hides the hint. Otherwise the hint sits 1.5 hint widths left of the
        // label and is centred on its height: a label at (50, 100) that is 14 high, with a hint 8
        // wide and frameSize 8, gives (38, 103).
        if (index < 0)
        {
            hint.visible = false;
        }
        else
        {
            TextBuffer label = choiceLabels[selectedChoice];
            int hintX = label.getX() - 3 * hint.getWidth() / 2;
            int hintY = label.getY() + (label.getHeight() - hint.frameSize) / 2;
            hint.setOffset(hintX, hintY);
        }
    }
    
    /**
     * Shared by every Dialog and used only inside layoutFrame().
     */
    private static Rect frameBounds = new Rect();
}
