/*
 * Loads sprite-atlas metadata from resource streams into static parallel tables, decodes sprite
 * images one group at a time, stores game progress in a record, and picks unused slots from
 * bitmaps. loadEntry must run for an entry before fillLayer reads that entry's group masks.
 * fillLayer works in two passes: it first gathers the distinct blocks a group needs and loads
 * them, then decodes each sprite from its block and releases the blocks. Saving and loading write
 * and read the same fields in the same fixed order. The slot helpers share bitCursor, flagBits,
 * saveBlockIndex and pairBuffer.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import javax.microedition.lcdui.Image;

/**
 * Instances are cached sprites, each holding an image and a flag word; everything else is static
 * shared state.
 */
public final class Atlas {

    private Image image;
    /**
     * Bit code+24 set here makes fillLayer skip this sprite for that frame type.
     */
    private int flags2;
    private static Sprite loader;
    private static FilledRect bottomSurface;
    private static Frame input;
    private static TextBox[] entries;
    private static Rect bufferA = new Rect();
    private static Rect bufferB = new Rect();
    private static Atlas instance2;
    private static Atlas backup;
    private static Atlas historyCanvas;

    public static GameMIDletFAMFEUD midlet;
    private static int frameTick = 0;

    public static int loadingStep;
    private static int screenHeight;
    private static int screenWidth;
    public static int retryCount=0;

    private static boolean dirty = false;
    private static boolean[] flags = {
        false, false
    };
    private static int keyRepeat;
    private static boolean loaded;
    private static boolean active2;
    private static Tally answerPanel;
    private static LayerManager answerTitle;
    private static GameState[] buttons;
    private static Rect headerArea;
    private static short[] headerValues;
    private static byte[][] blockTable;
    private static short[] spriteIds;
    /**
     * Indexed by frameIds[index], so every index that maps to the same frame id shares one Atlas.
     */
    private static Atlas[] spriteCache;
    private static byte[] spriteFlags;
    private static short[] frameIds;
    static byte[]frameTypes;
    private static byte[] frameExtra;
    private static short[] extraWidths;
    private static short[] extraHeights;
    private static byte[] spriteHeights;
    private static String[] entryNames;
    private static boolean[] entryLoaded2;
    private static short entryCounts[];
    static byte entryPartCounts[][];
    static short submoduleTiles[][][];
    static int submoduleOffsets[][][];
    static short layerCounts[];

    private static String labelTable[][];
    static byte layerFlags[][];
    private static short layerFrames[][];
    static short frameParts[][][];

    static int framePositions[][][];
    private static byte groupCounts[];
    private static String groupNames[][];

    private static boolean entryLoaded[][];
    private static int entryLinks[][][];

    static byte groupFlags[][];

    private static boolean soundOn2;
    private static boolean jumpRequested;
    private static boolean musicOn;
    private static int lastChoice;
    private static short saveBlockIndex;
    private static short flagBits;
    private static String playerMessage = "";
    private static String playerTitle = "";
    private static byte bitCursor;
    private static boolean backLocked;
    private static boolean hasSaveData;
    private static int scoreA;
    private static int scoreB;
    private static int scoreC;
    private static boolean firstRun;
    /**
     * 10 by 3 by 2 bytes, written and read as 60 bytes in i, j, k order.
     */
    private static byte grid[][][] = new byte[10][3][2];
    /**
     * 8000 bits, read least significant bit first within each byte by isBitSet.
     */
    private static byte saveBits[] = new byte[1000];
    public static int slotCount = 10;
    // one bit per slot; the qualified read avoids a forward reference to totalBits
    private static byte answeredBits[] = new byte[(totalBits = 140 / slotCount) / 8 +
                                                  (Atlas.totalBits % 8 != 0 ? 1 : 0)];
    /**
     * Two-byte scratch reused by every findSlot call.
     */
    private static byte pairBuffer[] = new byte[2];
    /**
     * Builds the part, layer and group tables for one entry at most once; the loaded flag is set
     * before reading, so a stream that fails midway is not retried and leaves the tables partly
     * filled.
     */
    private static void loadEntry(int entry) {
        try {
            if (!entryLoaded2[entry]) {
                entryLoaded2[entry] = true;
                // Read order is name, parts with their tiles, layers with their frames, then
                // groups with their index masks.
                DataInputStream stream = new DataInputStream(openStream(entry + 50332908));
				
				entryNames[entry] = stream.readUTF();
				
				StringBuffer logBuffer = new StringBuffer();
				logBuffer.append("(").append(entryNames[entry]).append(")");
				
                
                short partTotal = stream.readShort();
                
                entryCounts[entry] = partTotal;
                entryPartCounts[entry] = new byte[partTotal];
                submoduleTiles[entry] = new short[partTotal][];
                submoduleOffsets[entry] = new int[partTotal][];
                for (int part = 0; part < partTotal; part++) {
                    // Counts are signed bytes, so a stored count above 127 becomes negative and
                    // the array allocation throws, which the catch below swallows.
                    byte tileCount = stream.readByte();
                    
                    entryPartCounts[entry][part] = tileCount;
                    submoduleTiles[entry][part] = new short[tileCount];
                    submoduleOffsets[entry][part] = new int[tileCount];
                    for (int tile = 0; tile < tileCount; tile++) {
                        submoduleTiles[entry][part][tile] = stream.readShort();
                        // The low short is masked to avoid sign extension; high 1 and low -1 give
                        // 0x0001FFFF, which is 131071.
                        submoduleOffsets[entry][part][tile] = stream.readShort() << 16 | 0xffff & stream.readShort();
                    }
                }
                short layerTotal = stream.readShort();
                
                layerCounts[entry] = layerTotal;
                labelTable[entry] = new String[layerTotal];
                layerFlags[entry] = new byte[layerTotal];
                layerFrames[entry] = new short[layerTotal];
                frameParts[entry] = new short[layerTotal][];
                framePositions[entry] = new int[layerTotal][];
                for (int layer = 0; layer < layerTotal; layer++) {
                    labelTable[entry][layer] = stream.readUTF();
                    
					layerFlags[entry][layer] = stream.readByte();
                    byte frameCount = stream.readByte();
                    
					layerFrames[entry][layer] = frameCount;
					frameParts[entry][layer] = new short[frameCount];
					framePositions[entry][layer] = new int[frameCount];
					
                    for (int frame = 0; frame < frameCount; frame++) {
						frameParts[entry][layer][frame] = stream.readShort();;
                        // Stored positions are multiplied by ten as they are read.
                        framePositions[entry][layer][frame] = 10 * stream.readShort();
                    }
                }
                byte groupTotal = stream.readByte();
                
                groupCounts[entry] = groupTotal;
                groupNames[entry] = new String[groupTotal];
                entryLoaded[entry] = new boolean[groupTotal];
                entryLinks[entry] = new int[groupTotal][];
                groupFlags[entry] = new byte[groupTotal];
				
                for (int group = 0; group < groupTotal; group++) {
					
                    groupNames[entry][group] = stream.readUTF();
                    // 39 ints hold 1248 bits, enough for one bit per sprite index below 1247.
                    int bits[] = createBitmask(1247);
                    
					for (int word = 0; word < 39; word++) {
                        bits[word] = stream.readInt();
                    }
                    entryLinks[entry][group] = bits;
                    groupFlags[entry][group] = stream.readByte();
                }
                stream.close();
            }
        }
        catch(Exception e1) {
            // Any read failure ends loading silently; callers get whatever arrays were filled
            // before the failure.
            return;
        }
    }
	
    /**
     * Decodes every sprite whose bit is set in the group's mask, loading the needed blocks once as
     * a batch rather than once per sprite.
     */
    private static void fillLayer(int entry, int layer) {
		
        if (!entryLoaded[entry][layer]) {
            
			(new StringBuffer()).append("(").append(groupNames[entry][layer]).append(")").toString();
			
            // Marked before decoding, so a later call for the same group does nothing.
            entryLoaded[entry][layer] = true;
            // One bit per block id, 226 of them, so a block shared by several sprites is counted
            // and loaded once.
            int usedSlots[] = createBitmask(226);
            int usedCount = 0;
            int blockList[] = null;
            // first pass collects the blocks to load, second pass decodes the sprites
            for (int pass = 0; pass < 2; pass++) {
				
                for (int index = 0; index < 1247; index++) {
                    if (isBitSet(entryLinks[entry][layer], index)) {
						
						short spriteId = spriteIds[frameIds[index]];
						Atlas sprite = fetchSprite(index, true);
						byte frameType = frameTypes[index];
                        byte code = frameType;
						Object unused = null;
                        // Sprites that already have flag bit code+24 set for this frame type are
                        // skipped in both passes.
                        if ((sprite.flags2 & 1 << code + 24) == 0) {
                            if (pass == 0) {
								
                                // Only sprites without an image need a block; sprites that already
                                // have one get setBits with null bytes instead.
                                if (sprite.image == null) {
                                    if (!isBitSet(usedSlots, spriteId)) {
                                        usedCount++;
                                        short slotId = spriteId;
                                        int word = usedSlots[slotId / 32];
                                        usedSlots[slotId / 32] = word | 1 << slotId % 32;
                                    }
									
									
                                } else {
                                    sprite.setBits((byte[]) null, frameType);
                                }
                            }
                            else
                            {
                                // Pass 1 runs only after loadBlocks has been called for every
                                // block gathered in pass 0.
                                byte bytes[] = loadBytes(encodeIndex(spriteId));
								// The same swapCodes call, with the same table, is made again on
								// the array after setBits, so setBits sees the swapped bytes.
								if (spriteFlags[frameIds[index]] != -1)
									swapCodes(bytes, blockTable[spriteFlags[frameIds[index]]]);
								sprite.setBits(bytes, frameType);
								if (spriteFlags[frameIds[index]] != -1)
									swapCodes(bytes, blockTable[spriteFlags[frameIds[index]]]);
                            }
                        }
                    }
                }
                if (pass == 0) {
                    // Block ids are collected in ascending order and converted to resource ids
                    // before loading.
                    blockList = new int[usedCount];
                    int fill = 0;
                    for (int block = 0; block < 226; block++) {
                        if (isBitSet(usedSlots, block)) {
                            blockList[fill++] = encodeIndex(block);
                        }
                    }
                    loadBlocks(blockList);
                } else {
                    // Releases the same list that pass 0 loaded.
                    releaseBlocks(blockList);
                }
            }
        }
    }
    // resource id: group number in the high half, index in the low half
    private static int encodeIndex(int index) {
        // Walks headerValues, subtracting each group's size until the rest fits; with sizes 100
        // and 50, index 130 stops at group 1 and returns the base plus 65536 plus 130.
        int group = 0;
        int rest = index;
        // The index must be below the sum of headerValues, or the walk runs off the end of the
        // array.
        for (; rest >= headerValues[group]; group++) {
            rest -= headerValues[group];
        }
        return 570688845 + (group << 16) + index;
    }
    /**
     * Packs width into the high 16 bits and height into the low 16; width 20 and height 8 give
     * 0x00140008.
     */
    static int getSpriteSize(int index) {
        int width;
        int height;
        if (index < 1247) {
            Atlas sprite = fetchSprite(index, false);
            // When bit 4 of the frame type is set, width and height are swapped.
            if ((frameTypes[index] & 4) == 0) {
                width = sprite.getWidth();
                height = sprite.getHeight();
            } else {
                width = sprite.getHeight();
                height = sprite.getWidth();
            }
        } else {
            // Indices from 1247 upward read the extra tables, offset by 1247.
            int extra = index - 1247;
            width = extraWidths[extra];
            height = extraHeights[extra];
        }
        return width << 16 | height;
    }
    /**
     * Uses the same index split at 1247 as getSpriteSize.
     */
    static int getSpriteBase(int index) {
        if (index < 1247) {
            return frameExtra[index];
        } else {
            return spriteHeights[index - 1247];
        }
    }
    private static void setSprite(int index, Atlas sprite) {
        spriteCache[frameIds[index]] = sprite;
    }
    static Atlas getSprite(int index) {
        return fetchSprite(index, false);
    }
    /**
     * Without create this may return null for a frame id that has no cached sprite yet.
     */
    private static Atlas fetchSprite(int index, boolean create) {
        Atlas sprite = spriteCache[frameIds[index]];
        if (create && sprite == null) {
            sprite = new Atlas();
            setSprite(index, sprite);
        }
        return sprite;
    }
    // one-at-a-time hash over both arrays; folded to 16 bits unless bits is 4, and to 8 bits for 8
    private static int hashChecksum(int seed, byte[] first, byte[] second, int bits) {
        // Any other bits value returns the seed unchanged; bytes are signed, so seed 0 and byte 1
        // give step 1, mix 1025, seed 1041.
        if (bits == 2 || bits == 4 || bits == 8) {
            if (first != null) {
                for (int i = 0; i < first.length; i++) {
                    int step = seed + first[i];
                    int mix = step + (step << 10);
                    seed = mix ^ mix >> 6;
                }
            }
            if (second != null) {
                for (int i = 0; i < second.length; i++) {
                    int step = seed + second[i];
                    int mix = step + (step << 10);
                    seed = mix ^ mix >> 6;
                }
            }
            int combined = seed + (seed << 3);
            int shifted = combined ^ combined >> 11;
            seed = shifted + (shifted << 15);
            if (bits != 4) {
                // For bits 2 the halves are XORed into 16 bits; bits 4 keeps all 32.
                seed = seed >> 16 & 0xffff ^ seed & 0xffff;
                if (bits != 2) {
                    // For bits 8 the 16-bit result is folded again into 8 bits.
                    seed = seed >> 8 & 255 ^ seed & 255;
                }
            }
        }
        return seed;
    }
    /**
     * Reads record 1 field by field in exactly the order saveGame writes them; the zero padding at
     * the end is never read.
     */
    private static void loadSaveGame() {
        if (recordStoreExists(1)) {
            ByteArrayInputStream byteStream = null;
            DataInputStream stream = null;
            try {
                byte bytes[] = readRecord(1, 1);
                byteStream = new ByteArrayInputStream(bytes);
                stream = new DataInputStream(byteStream);
                soundOn2 = stream.readBoolean();
                jumpRequested = stream.readBoolean();
                musicOn = stream.readBoolean();
                lastChoice = stream.readInt();
                saveBlockIndex = stream.readShort();
                flagBits = stream.readShort();
                // The stored value is read to keep the stream aligned, then discarded, so every
                // load starts with no flag bits.
                flagBits = 0;
                playerMessage = stream.readUTF();
                playerTitle = stream.readUTF();
                bitCursor = stream.readByte();
                backLocked = stream.readBoolean();
                hasSaveData = stream.readBoolean();
                scoreA = stream.readInt();
                scoreB = stream.readInt();
                scoreC = stream.readInt();
                for (int i = 0; i < grid.length; i++) {
                    for (int j = 0; j < grid[0].length; j++) {
                        for (int k = 0; k < grid[0][0].length; k++) {
                            grid[i][j][k] = stream.readByte();
                        }
                    }
                }
                for (int i = 0; i < saveBits.length; i++) {
                    saveBits[i] = stream.readByte();
                }
                for (int i = 0; i < answeredBits.length; i++) {
                    answeredBits[i] = stream.readByte();
                }
            }
            catch(IOException e1) {
                // A record that cannot be read is deleted before the failure is reported, so the
                // next load finds no save.
                deleteRecordStore(1);
                throw new RuntimeException("SaveGameMgr:  Could not load game");
            }
            finally {
                closeStream(stream);
                closeStream(byteStream);
            }
        }
    }
    /**
     * Any change to the field order here must be matched in loadSaveGame.
     */
    private static boolean saveGame() {
        ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
        DataOutputStream stream = new DataOutputStream(byteStream);
        int unused = 0;
        try {
            stream.writeBoolean(soundOn2);
            stream.writeBoolean(jumpRequested);
            stream.writeBoolean(musicOn);
            stream.writeInt(lastChoice);
            stream.writeShort(saveBlockIndex);
            stream.writeShort(flagBits);
            stream.writeUTF(playerMessage);
            stream.writeUTF(playerTitle);
            stream.writeByte(bitCursor);
            stream.writeBoolean(backLocked);
            stream.writeBoolean(hasSaveData);
            stream.writeInt(scoreA);
            stream.writeInt(scoreB);
            stream.writeInt(scoreC);
            for (int i = 0; i < grid.length; i++) {
                for (int j = 0; j < grid[0].length; j++) {
                    for (int k = 0; k < grid[0][0].length; k++) {
                        stream.writeByte(grid[i][j][k]);
                    }
                }
            }
            for (int i = 0; i < saveBits.length; i++) {
                stream.writeByte(saveBits[i]);
            }
            for (int i = 0; i < answeredBits.length; i++) {
                stream.writeByte(answeredBits[i]);
            }
            // pad the record up to the next 512-byte boundary
            int pad = 512 - byteStream.size() % 512;
            // A body of 700 bytes gets 324 zeros and becomes 1024; a body of exactly 512 still
            // gets a full 512 more.
            while (pad-- > 0) {
                byteStream.write(0);
            }
            byteStream.close();
            // Returns whatever writeRecord reports; stream failures throw instead of returning
            // false.
            return writeRecord(1, 1, byteStream.toByteArray());
        }
        catch(IOException e1) {
            throw new RuntimeException("SaveGameMgr:  Could not save game");
        }
        finally {
            closeOutputStream((OutputStream) stream);
            closeOutputStream(byteStream);
        }
    }
    /**
     * Fills grid[0][i][0] for each of the three columns from the first code selectCodes returns,
     * and sets firstRun so the next advanceSaveSlot clears flagBits once.
     */
    private static void resetSave() {
        for (int i = 0; i < grid[0].length; i++) {
            byte codes[] = selectCodes(i, 0, 0);
            grid[0][i][0] = codes[0];
        }
        playerMessage = getTitle();
        playerTitle = getTitle();
        jumpRequested = true;
        lastChoice = -1;
        firstRun = true;
    }
    /**
     * Byte index/8, bit index%8; index 10 tests mask 4 in byte 1.
     */
    private static boolean isBitSet(byte[] bits, int index) {
        if ((bits[index / 8] & 1 << index % 8) != 0) {
            return true;
        } else {
            return false;
        }
    }
    /**
     * Chooses a new block from answeredBits or saveBits, clearing the map and retrying when every
     * bit is set, then picks a random bitCursor below slotCount; the chosen bit is not marked
     * here.
     */
    private static void advanceSaveSlot() {
        if (backLocked) {
            // With slotCount 10 this searches 14 bits.
            int count = 140 / slotCount;
            int slot;
            if ((slot = findClearBit(answeredBits, count)) == -1) {
                clearBitmap();
                slot = findClearBit(answeredBits, count);
            }
            saveBlockIndex = (short)slot;
            bitCursor = (byte)randomInt(slotCount);
        } else {
            // The saveBits search range depends on keyRepeat; with keyRepeat 100 and slotCount 10
            // it covers bits 0 to 9.
            int count = keyRepeat / slotCount;
            int slot = findClearBit(saveBits, count);
            if (firstRun && !backLocked) {
                flagBits = 0;
                firstRun = false;
            }
            // After the wipe, bit 0 is set, so block 0 is not chosen right after a reset.
            if (slot == -1) {
                for (int i = 0; i < saveBits.length; i++) {
                    saveBits[i] = 0;
                }
                if (!backLocked) {
                    saveBits[0] |= 1;
                }
                slot = findClearBit(saveBits, count);
            }
            saveBlockIndex = (short)slot;
            bitCursor = (byte)randomInt(slotCount);
        }
        flagBits = 0;
    }
    /**
     * bitCursor must stay below 16 for the bit to fit in the short.
     */
    private static void markBit() {
        flagBits |= 1 << bitCursor;
    }
    /**
     * Marks the current cursor in the given mask, then moves the cursor to a clear bit below
     * slotCount; if all are set, the mask restarts at 0. For example, mask 0b1011 with cursor 2
     * becomes 0b1111, and the next cursor comes from bits 4 to 9.
     */
    private static short findFreeBit(short bit) {
        short candidate;
        int slot;
        if ((slot = findSlot((short)(bit |= (short)(1 << bitCursor)), slotCount)) == -1) {
            candidate = 0;
            bit = candidate;
            slot = findSlot(candidate, slotCount);
        }
        bitCursor = (byte)slot;
        return bit;
    }
    /**
     * Position of the first item in the current block; block 3 with slotCount 10 gives 30.
     */
    public static int getTotalSlots() {
        return saveBlockIndex * slotCount;
    }
    /**
     * Splits the short low byte first, so bit n of the short becomes bit n of pairBuffer; count
     * must not exceed 16.
     */
    private static int findSlot(short bits, int count) {
        pairBuffer[0] = (byte)bits;
        pairBuffer[1] = (byte)(bits >> 8);
        return findClearBit(pairBuffer, count);
    }
    // tries random positions first, then scans upward and downward from the last one
    private static int findClearBit(byte[] bits, int count) {
        // Returns -1 only when all count bits are set; count 14 with only bit 13 clear and a last
        // random try of 5 is found by the upward scan.
        int index = 0;
        int found = 0;
        for (int attempt = 0; attempt < 10; attempt++) {
            index = randomInt(count);
            if (!isBitSet(bits, index)) {
                found = 1;
                break;
            }
        }
        if (found == 0) {
            // Continues upward from the last random index when ten random tries all hit set bits.
            for (int i = index; i < count; i++) {
                if (!isBitSet(bits, i)) {
                    found = 1;
                    index = i;
                    break;
                }
            }
        }
        if (found == 0) {
            // The downward scan covers the bits below that index, so together the scans check all
            // of 0 to count-1.
            for (int i = index; i > -1; i--) {
                if (!isBitSet(bits, i)) {
                    found = 1;
                    index = i;
                    break;
                }
            }
        }
        if (found == 0) {
            return -1;
        } else {
            return index;
        }
    }
    /**
     * Makes every answered slot available again.
     */
    private static void clearBitmap() {
        for (int i = 0; i < answeredBits.length; i++) {
            answeredBits[i] = 0;
        }
    }
	
	
}
