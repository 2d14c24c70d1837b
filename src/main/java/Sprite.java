/*
 * Draws and measures one animated figure from Atlas tables. Archetype, animation and transform
 * serve as indices, and a per-sprite state array holds the current frame in element [0][8].
 * draw(), computeBounds() and collect() all walk the frame's parts through paintLayer(): mode 0
 * paints, mode 2 grows boundsOut and mode 3 gathers rectangles of one kind into rects. boundsOut,
 * rects, count and the remap scratch are static, so every Sprite shares their results and each
 * result holds only until the next call on any Sprite. The archetype must be set, as load() does,
 * before setAnimation().
 */
import javax.microedition.lcdui.Graphics;

public final class Sprite
{
    private static Rect scratchRect;
    /**
     * Ten shared rectangles that mode 3 fills from index 0. count says how many are valid.
     */
    public static Rect rects[];
    public static int count = 0;
    private static int boundsOut[];
    private static short scratchLists[][];
    /**
     * -1 means no animation, and then advance() and paintLayer() do nothing.
     */
    int animation;
    int archetype;
    int transform;
    int offsetX;
    int offsetY;
    int state[][];
    public boolean visible = true;
    public boolean ready;
    /**
     * True after setAnimation(). After advance(), advanceFrame() or rewind() it is true only if
     * the frame index changed.
     */
    public boolean dirty;
    private int filterCategory;
    /**
     * Only set for the length of draw(), so mode 0 can reach the Graphics.
     */
    private static Graphics graphics;
    
    public Sprite()
    {
        // Only the first Sprite makes the shared rects.
        if (rects == null)
        {
            scratchRect = new Rect();
            rects = new Rect[10];
            
            for (int i = 0; i < rects.length; i++)
            {
                rects[i] = new Rect();
            }
        }
        
        scratchLists = new short[1][3];
        boundsOut = new int[4];
        animation = -1;
        state = Atlas.createState();
    }
    
    public final Sprite setAnimation(int newAnimation, boolean loop)
    {
        animation = newAnimation;
        
        if (newAnimation != -1)
        {
            // Bit 0 of the archetype's layer flags must be set for this animation, or setAnimation
            // throws.
            if ((Atlas.layerFlags[archetype][animation] & 1) == 0)
            {
                throw new RuntimeException(
                        "spriteGlu:  setAnimation() archetype,animation,transform unsupported:" + archetype + "," + animation
                                + "," + 0);
            }
            
            Atlas
                    .initState(state, Atlas.framePositions[archetype][animation], 1, 1, loop);
            ready = false;
            dirty = true;
        }
        
        return this;
    }


    /**
     * Loads the archetype's module part (Atlas.loadModule) and then uses it, so the first
     * setAnimation finds its tables filled.
     */
    public final Sprite load(int newArchetype, int newTransform)
    {
        Atlas.loadModule(newArchetype, newTransform);
        return setArchetype(newArchetype, newTransform);
    }
    
    public final void draw(Graphics g)
    {
        if (!visible)
        {
            return;
        }
        
        graphics = g;
        paintLayer(0);
        graphics = null;
    }
    
    public final void computeBounds()
    {
        boundsOut[0] = Integer.MAX_VALUE;
        boundsOut[1] = Integer.MAX_VALUE;
        boundsOut[2] = Integer.MIN_VALUE;
        boundsOut[3] = Integer.MIN_VALUE;
        paintLayer(2);
    }
    
    public final void setLoop(boolean loop)
    {
        state[0][1] = ((loop != false) ? 1 : 0);
    }
    
    public final void getBounds(Rect out)
    {
        computeBounds();
        out.x = boundsOut[0];
        out.y = boundsOut[1];
        // Width is max minus min: parts spanning x 10 to 40 give x 10 and width 30.
        out.width = (boundsOut[2] - boundsOut[0]);
        out.height = (boundsOut[3] - boundsOut[1]);
    }
    
    public final void getRectsByType(Rect out, int kind)
    {
        count = 0;
        // Offsets are zeroed while collecting, so the rectangles are relative to the sprite's own
        // origin, and then restored. out gets rects[0], the first match.
        int savedX = offsetX;
        int savedY = offsetY;
        offsetX = 0;
        offsetY = 0;
        scratchRect.clear();
        filterCategory = kind;
        paintLayer(3);
        offsetX = savedX;
        offsetY = savedY;
        out.x = rects[0].x;
        out.y = rects[0].y;
        out.width = rects[0].width;
        out.height = rects[0].height;
    }
    
    public final void collect(int kind)
    {
        count = 0;
        int savedX = offsetX;
        int savedY = offsetY;
        offsetX = 0;
        offsetY = 0;
        scratchRect.clear();
        filterCategory = kind;
        paintLayer(3);
        offsetX = savedX;
        offsetY = savedY;
    }
    
    public final void advance(int elapsed)
    {
        if (animation != -1)
        {
            int previousFrame = state[0][8];
            Atlas.advanceState(state, elapsed, this);
            // Compares frame index [0][8] before and after, so dirty reports only a change of
            // frame.
            dirty = (previousFrame != state[0][8]);
        }
    }
    
    public final Sprite setArchetype(int newArchetype, int newTransform)
    {
        archetype = newArchetype;
        transform = newTransform;
        return this;
    }
    
    public final Sprite setTransform(int newTransform)
    {
        transform = newTransform;
        return this;
    }
    
    public final Sprite setOffset(int x, int y)
    {
        offsetX = x;
        offsetY = y;
        return this;
    }
    
    public final Sprite advanceFrame(int steps)
    {
        int previousFrame = state[0][8];
        Atlas.seekState(state, steps, this);
        dirty = (previousFrame != state[0][8]);
        return this;
    }
    
    public final Sprite clearState()
    {
        Atlas.reverseState(state);
        dirty = false;
        ready = false;
        return this;
    }
    
    public final Sprite rewind()
    {
        int previousFrame = state[0][8];
        Atlas.restartState(state, state[0][3]);
        dirty = (previousFrame != state[0][8]);
        return this;
    }
    
    public final int getWidth()
    {
        computeBounds();
        // Unlike getBounds(), this adds one: parts spanning x 10 to 40 give 31.
        return boundsOut[2] - boundsOut[0] + 1;
    }
    
    public final int getHeight()
    {
        computeBounds();
        return boundsOut[3] - boundsOut[1] + 1;
    }
    
    public final boolean isReady()
    {
        return ready;
    }
    
    private void paintLayer(int mode)
    {
        if (animation == -1)
        {
            return;
        }
        
        // The current frame index selects a part list, and its parts are visited from last to
        // first.
        short seqIdx = Atlas.frameParts[archetype][animation][state[0][8]];
        
        for (int passIdx = 0; passIdx >= 0; passIdx--)
        {
            short seqId = seqIdx;
            int itemCount = Atlas.entryPartCounts[archetype][seqId];
            
            for (int itemIdx = itemCount - 1; itemIdx >= 0; itemIdx--)
            {
                short itemId = Atlas.submoduleTiles[archetype][seqId][itemIdx];
                byte refIdx;
                short[][] indexArr;
                
                // A transform whose groupFlags entry is not -1 remaps each part id through a
                // sorted id list (classRefIds) and the values beside it (classRefValues). Ids with
                // no match stay as they are.
                if ((refIdx = Atlas.groupFlags[archetype][transform]) != -1)
                {
                    // binary search for the item in the transform's sorted list
                    short[] sortedList = Atlas.classRefIds[refIdx];
                    int matchIndex = -1;
                    int lo = 0;
                    int hi = sortedList.length - 1;
                    
                    while (lo <= hi)
                    {
                        // Addition binds tighter than the shift, so this is (lo + hi) / 2. For the
                        // list {3, 7, 12}, id 7 matches at index 1 on the first probe. Id 5 moves
                        // hi to 0, then lo to 1, and ends unmatched.
                        int mid = lo + hi >> 1;
                        
                        short val = sortedList[mid];
                        
                        if (val == itemId)
                        {
                            matchIndex = mid;
                            break;
                        }
                        
                        if (itemId < val)
                        {
                            hi = mid - 1;
                        }
                        else if (itemId > val)
                        {
                            lo = mid + 1;
                        }
                    }
                    
                    if (matchIndex == -1)
                    {
                        setIndex(scratchLists[0], itemId);
                        indexArr = scratchLists;
                    }
                    else
                    {
                        setIndex(scratchLists[0], Atlas.classRefValues[refIdx][matchIndex]);
                        indexArr = scratchLists;
                    }
                }
                else
                {
                    setIndex(scratchLists[0], itemId);
                    indexArr = scratchLists;
                }
                
                for (int k = 0; k < indexArr.length; k++)
                {
                    short curId = indexArr[k][0];
                    int off = Atlas.submoduleOffsets[archetype][seqId][itemIdx];
                    // off packs x in its high 16 bits and y in its low 16 bits as a signed short:
                    // 0x0005FFFE gives x 5 and y -2.
                    int x = off >> 16;
                    x += indexArr[k][1];
                    int y = (short) off;
                    y += indexArr[k][2];
                    int sz = Atlas.getSpriteSize(curId);
                    // Size is packed the same way but unsigned, with width in the high half and
                    // height in the low half.
                    int width = sz >>> 16;
                    int height = sz & 0xFFFF;
                    x += offsetX;
                    y += offsetY;
                    
                    if (mode == 0)
                    {
                        // Ids below 1247 are drawn as images, with a transform from their frame
                        // type. Ids from 1247 up of kind 0 are filled rectangles coloured from
                        // rectColors[id - 1247], and a colour of -1 skips the fill.
                        if (curId < 1247)
                        {
                            int drawTransform = Atlas.mixBits(0, Atlas.frameTypes[curId]);
                            Atlas atlas = Atlas.getSprite(curId);
                            atlas.drawTransformed(graphics, x, y, drawTransform);
                        }
                        else if (Atlas.itemKind(curId) == 0)
                        {
                            int col = Atlas.rectColors[(curId - 1247)];
                            if (col != -1)
                            {
                                graphics.setColor(col);
                                graphics.fillRect(x, y, width, height);
                            }
                        }
                        
                        continue;
                    }
                    
                    if (mode != 1)
                    {
                        if (mode == 3)
                        {
                            // Mode 3 appends each part of the requested kind, and rects has room
                            // for ten.
                            if (Atlas.itemKind(curId) == filterCategory)
                            {
                                rects[count].x = x;
                                rects[count].y = y;
                                rects[count].width = width;
                                rects[count].height = height;
                                count++;
                            }
                            
                            continue;
                        }
                        
                        // Mode 2 grows the box to include this part, from its top-left corner to
                        // that corner plus its size.
                        boundsOut[0] = x < boundsOut[0] ? x : boundsOut[0];
                        boundsOut[2] = x + width < boundsOut[2] ? boundsOut[2] : x + width;
                        boundsOut[1] = y < boundsOut[1] ? y : boundsOut[1];
                        boundsOut[3] = y + height < boundsOut[3] ? boundsOut[3] : y + height;
                    }
                }
            }
        }
    }
    
    private static void setIndex(short[] entry, short id)
    {
        // Zero displacement, so the part is placed by its packed offset alone.
        entry[0] = id;
        entry[1] = 0;
        entry[2] = 0;
    }
}
