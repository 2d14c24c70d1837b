#!/usr/bin/env python3
"""Writes the game's data files into src/main/resources/ (Maven copies them to the root of the
MIDlet's classes, where Atlas.openStream looks for them).

A resource id's low 15 bits, in lowercase hex without padding, name its file: 0x4c6 -> "4c6".
Ids with bit 29 set are entries inside a pack file named the same way after the pack number in
bits 16-23 (255 = the pack of the current locale group). All numbers are big-endian.

Files written (see Atlas.loadIndex, openPack, getString, loadIds, loadHeaderTables, loadEntry,
BitmapFont.loadFont, Timeline.load, StringTable.readTable):
  22            pack: 0x46d question-block list, 0x46e index, 0x46f name prefix, 0x471 splash list
  1             pack: the English locale ("en"), strings 0x1a2..0x4ea and the question blocks
  3             pack: timelines 0x18e..0x196 (empty)
  4a7 + 4c2     font 1: glyph sheet PNG + metrics
  4ac + 496     font 2: glyph sheet PNG + metrics
  4e7, 48c      digit strips (11 tiles stacked vertically: 0-9 and a blank prefix tile)
  other PNGs    one-colour or transparent placeholders
  4eb           sprite header tables
  4ec..54c      the 97 sprite modules (blank: only invisible rects and hotspots)
  198..1a1      silent MIDI files

Standard library only. Run: python3 tools/make_resources.py
"""
import os
import struct
import sys
import zlib

OUT = os.path.join(os.path.dirname(os.path.abspath(__file__)), '..', 'src', 'main', 'resources')

LOCALE_PACK = 1          # pack number of the "en" locale group (index entry 0x46e)
STRINGS_FIRST = 0x1a2    # the locale pack holds every id from here ...
STRINGS_LAST = 0x4ea     # ... to here, so no string id in range is missing
QUESTION_BLOCKS = 14     # offline pool: 14 blocks of 10 records (Atlas.advanceSaveSlot)
QUESTION_BLOCK_FIRST = 0x1c1   # block b is locale-pack entry 0x1c1 + b (free ids, our choice)


# ---------------------------------------------------------------- bytes

def u8(v): return struct.pack('>B', v)
def s8(v): return struct.pack('>b', v)
def u16(v): return struct.pack('>H', v)
def s16(v): return struct.pack('>h', v)
def s32(v): return struct.pack('>i', v)


def utf(text):
    """DataInputStream.readUTF format (ASCII/BMP text without NUL, so plain UTF-8)."""
    data = text.encode('utf-8')
    assert '\0' not in text and len(data) < 65536
    return u16(len(data)) + data


def id_list(ids):
    """Atlas.loadIds: u16 count, then one s32 id each."""
    return u16(len(ids)) + b''.join(s32(i) for i in ids)


def pack(entries, sequential=False):
    """Atlas.openPack format. entries: (entry id, bytes) in file order.

    u16 flags (0x8000 ids run on from a first id, 0x4000 s32 offsets), u16 count, [u16 first id],
    per entry [u16 id] and a u16/s32 offset, s32 end offset, then the data. Offsets count from
    the start of the file."""
    ids = [e for e, _ in entries]
    if sequential:
        assert ids == list(range(ids[0], ids[0] + len(ids)))
    size = sum(len(d) for _, d in entries)
    for wide in (False, True):
        header = 4 + (2 if sequential else 2 * len(ids)) + (4 if wide else 2) * len(ids) + 4
        if wide or header + size <= 0xffff:
            break
    out = u16((0x8000 if sequential else 0) | (0x4000 if wide else 0)) + u16(len(ids))
    if sequential:
        out += u16(ids[0])
    offset = header
    for entry_id, data in entries:
        if not sequential:
            out += u16(entry_id)
        out += s32(offset) if wide else u16(offset)
        offset += len(data)
    out += s32(offset)
    return out + b''.join(d for _, d in entries)


def png(width, height, rows=None, colours=((0, 0, 0, 0),)):
    """8-bit indexed PNG (IHDR, PLTE, tRNS, IDAT, IEND). rows: palette indexes, default all 0.
    PLTE data starts at byte 41, where Atlas.loadResource/swapCodes put palette swaps."""
    if rows is None:
        rows = [[0] * width for _ in range(height)]

    def chunk(tag, data):
        return struct.pack('>I', len(data)) + tag + data + struct.pack('>I', zlib.crc32(tag + data))

    raw = b''.join(b'\0' + bytes(row) for row in rows)
    return (b'\x89PNG\r\n\x1a\n'
            + chunk(b'IHDR', struct.pack('>IIBBBBB', width, height, 8, 3, 0, 0, 0))
            + chunk(b'PLTE', b''.join(bytes(c[:3]) for c in colours))
            + chunk(b'tRNS', bytes(c[3] for c in colours))
            + chunk(b'IDAT', zlib.compress(raw, 9))
            + chunk(b'IEND', b''))


# ---------------------------------------------------------------- pixel font

# A 5x7 pixel font drawn for this game: one glyph per line, the character and then one hex value
# per row (bit 4 = left column). Rows 0-6 sit above the baseline, rows 7-8 are descenders.
FONT_5X7 = r"""
! 04 04 04 04 04 00 04
" 0A 0A 0A
# 0A 0A 1F 0A 1F 0A 0A
$ 04 0F 14 0E 05 1E 04
% 18 19 02 04 08 13 03
& 0C 12 14 08 15 12 0D
' 04 04 08
( 02 04 08 08 08 04 02
) 08 04 02 02 02 04 08
* 00 04 15 0E 15 04 00
+ 00 04 04 1F 04 04 00
, 00 00 00 00 00 0C 04 08
- 00 00 00 1F 00 00 00
. 00 00 00 00 00 0C 0C
/ 00 01 02 04 08 10 00
0 0E 11 13 15 19 11 0E
1 04 0C 04 04 04 04 0E
2 0E 11 01 02 04 08 1F
3 1F 02 04 02 01 11 0E
4 02 06 0A 12 1F 02 02
5 1F 10 1E 01 01 11 0E
6 06 08 10 1E 11 11 0E
7 1F 01 02 04 08 08 08
8 0E 11 11 0E 11 11 0E
9 0E 11 11 0F 01 02 0C
: 00 0C 0C 00 0C 0C 00
; 00 0C 0C 00 0C 04 08
< 02 04 08 10 08 04 02
= 00 00 1F 00 1F 00 00
> 08 04 02 01 02 04 08
? 0E 11 01 02 04 00 04
@ 0E 11 01 0D 15 15 0E
A 0E 11 11 11 1F 11 11
B 1E 11 11 1E 11 11 1E
C 0E 11 10 10 10 11 0E
D 1C 12 11 11 11 12 1C
E 1F 10 10 1E 10 10 1F
F 1F 10 10 1E 10 10 10
G 0E 11 10 17 11 11 0F
H 11 11 11 1F 11 11 11
I 0E 04 04 04 04 04 0E
J 07 02 02 02 02 12 0C
K 11 12 14 18 14 12 11
L 10 10 10 10 10 10 1F
M 11 1B 15 15 11 11 11
N 11 11 19 15 13 11 11
O 0E 11 11 11 11 11 0E
P 1E 11 11 1E 10 10 10
Q 0E 11 11 11 15 12 0D
R 1E 11 11 1E 14 12 11
S 0F 10 10 0E 01 01 1E
T 1F 04 04 04 04 04 04
U 11 11 11 11 11 11 0E
V 11 11 11 11 11 0A 04
W 11 11 11 15 15 15 0A
X 11 11 0A 04 0A 11 11
Y 11 11 11 0A 04 04 04
Z 1F 01 02 04 08 10 1F
[ 0E 08 08 08 08 08 0E
\ 00 10 08 04 02 01 00
] 0E 02 02 02 02 02 0E
^ 04 0A 11
_ 00 00 00 00 00 00 1F
` 08 04 02
a 00 00 0E 01 0F 11 0F
b 10 10 16 19 11 11 1E
c 00 00 0E 10 10 11 0E
d 01 01 0D 13 11 11 0F
e 00 00 0E 11 1F 10 0E
f 06 09 08 1C 08 08 08
g 00 00 0F 11 11 11 0F 01 0E
h 10 10 16 19 11 11 11
i 04 00 0C 04 04 04 0E
j 02 00 06 02 02 02 02 12 0C
k 10 10 12 14 18 14 12
l 0C 04 04 04 04 04 0E
m 00 00 1A 15 15 11 11
n 00 00 16 19 11 11 11
o 00 00 0E 11 11 11 0E
p 00 00 1E 11 11 11 1E 10 10
q 00 00 0F 11 11 11 0F 01 01
r 00 00 16 19 10 10 10
s 00 00 0E 10 0E 01 1E
t 08 08 1C 08 08 09 06
u 00 00 11 11 11 13 0D
v 00 00 11 11 11 0A 04
w 00 00 11 11 15 15 0A
x 00 00 11 0A 04 0A 11
y 00 00 11 11 11 11 0F 01 0E
z 00 00 1F 02 04 08 1F
{ 02 04 04 08 04 04 02
| 04 04 04 04 04 04 04
} 08 04 04 02 04 04 08
~ 00 00 08 15 02 00 00
"""
GLYPHS = [(line[0], [int(v, 16) for v in line[2:].split()])
          for line in FONT_5X7.strip('\n').split('\n')]
CELL_W, CELL_H = 6, 9    # sheet cell: 5 columns + 1 gap; 7 rows + 2 descender rows
LINE_HEIGHT = 10         # 1 empty row above each glyph
BASELINE = 8             # BitmapFont subtracts it for Graphics.BOTTOM
SPACE_WIDTH = 4


def glyph_pixels(rows, x0, y0, out):
    for y, bits in enumerate(rows):
        for x in range(5):
            if bits >> (4 - x) & 1:
                out[y0 + y][x0 + x] = 1


def font(colour):
    """BitmapFont.loadFont: returns (sheet PNG, metrics).

    Metrics: u8 x5 (not read by loadFont; they all hold the line height, which the callers read
    as font.height / font.lineHeight), u8 baseline, s8 spacing, s8 unused, u16 glyph count,
    u16 extra count, UTF glyph chars (ascending), per glyph {s16 srcX, s16 srcY, s8 w, s8 h,
    s8 bearingX, s8 bearingY, s8 advance, s8 unused}, UTF extra chars, per extra {s8 flags,
    s8 width}. The glyphs are proportional: each is cut to its inked columns."""
    sheet = [[0] * (CELL_W * len(GLYPHS)) for _ in range(CELL_H)]
    records = b''
    for i, (ch, rows) in enumerate(GLYPHS):
        glyph_pixels(rows, i * CELL_W, 0, sheet)
        inked = [x for x in range(5) if any(bits >> (4 - x) & 1 for bits in rows)]
        left, width = inked[0], inked[-1] - inked[0] + 1
        records += struct.pack('>hhbbbbbb', i * CELL_W + left, 0, width, CELL_H, 0, 1, width, 0)
    metrics = (bytes([LINE_HEIGHT] * 5) + u8(BASELINE) + s8(1) + s8(0)
               + u16(len(GLYPHS)) + u16(1) + utf(''.join(ch for ch, _ in GLYPHS)) + records
               + utf(' ') + s8(0) + s8(SPACE_WIDTH))
    return png(len(sheet[0]), CELL_H, sheet, ((0, 0, 0, 0), colour + (255,))), metrics


def digit_strip(colour):
    """NumberDisplay sheet: tiles stacked vertically, tile height = sheet height / 11 (or / 10),
    tile width = sheet width; tiles 0-9 are the digits, tile 10 the prefix (left blank)."""
    tile = 10
    rows = [[0] * CELL_W for _ in range(11 * tile)]
    for d in range(10):
        glyph_pixels(dict(GLYPHS)[str(d)], 0, d * tile + 1, rows)
    return png(CELL_W, 11 * tile, rows, ((0, 0, 0, 0), colour + (255,)))


def text_png(width, height, lines, ink, paper, scale):
    """An opaque picture of centred lines of text in the pixel font, each pixel scale x scale:
    the title (state 9 shows it, cropped to 43 and 57 px in state 10) and the splash screens."""
    rows = [[0] * width for _ in range(height)]
    glyphs = dict(GLYPHS)
    line_h = 8 * scale
    top = (height - len(lines) * line_h + scale) // 2
    for n, text in enumerate(lines):
        cells = [glyphs.get(ch, []) for ch in text]
        x = (width - len(text) * CELL_W * scale + scale) // 2
        y = top + n * line_h
        for glyph in cells:
            small = [[0] * 5 for _ in range(9)]
            glyph_pixels(glyph, 0, 0, small)
            for gy in range(9):
                for gx in range(5):
                    if small[gy][gx]:
                        for dy in range(scale):
                            for dx in range(scale):
                                rows[y + gy * scale + dy][x + gx * scale + dx] = 1
            x += CELL_W * scale
    return png(width, height, rows, (paper + (255,), ink + (255,)))


# Splash screens that state 14 shows for 3 s each after the title (list 0x471, loaded by worker
# task 0 in loadCategories): plain PNG files named by the low 15 bits of the id.
SPLASHES = {0x02000550: (['A FAMILY', 'QUIZ GAME', '', 'WE ASKED', '100 PEOPLE'], 2)}


# ---------------------------------------------------------------- images

CLEAR = (0, 0, 0, 0)
MARKER = (255, 200, 0, 255)    # small UI markers stay visible as yellow blocks

IMAGES = {  # id: (width, height, colour)
    0x4c6: (120, 40, CLEAR),   # title; state 9 crops it to 43 and 57 px wide
    0x472: (8, 6, MARKER),     # text box scroll arrow up
    0x4ae: (8, 6, MARKER),     # text box scroll arrow down
    0x4a2: (8, 8, MARKER),     # text box marker
    0x4e6: (8, 8, MARKER),     # family editor cursors (Animation, 1 frame)
    0x4db: (8, 8, MARKER),     # ... also the dialog hint image
    0x4b5: (8, 8, MARKER),
    0x49c: (8, 8, MARKER),
    0x4cd: (8, 16, MARKER),    # 2-frame vertical animation (cursor2.init(bannerPanel, 2, 0))
    # Loaded at start-up but their use is in code that is not in the repo (canvasList, altCache):
    # 8x64 works as a Frame/BorderPanel tile strip (8 tiles of width x width), as a 2- or 3-frame
    # animation and as a cursor.
    0x482: (8, 64, CLEAR), 0x4bb: (8, 64, CLEAR), 0x4d5: (8, 64, CLEAR), 0x4d7: (8, 64, CLEAR),
    0x4c5: (8, 64, CLEAR), 0x4dd: (8, 64, CLEAR), 0x498: (8, 64, CLEAR),
}


# ---------------------------------------------------------------- sprites

FIRST_RECT = 1247   # sprite items >= 1247 are plain rectangles from the header's rect table
RECTS = [           # (colour, width, height, kind): colour -1 draws nothing; kind > 0 = hotspot
    (-1, 16, 16, 0),    # 0 generic body (gives every sprite non-zero bounds)
    (-1, 4, 4, 1),      # 1 hotspot kind 1: attach point of the next part (LayerManager), board cursor
    (-1, 4, 4, 2),      # 2 hotspot kind 2
    (-1, 4, 4, 3),      # 3 hotspot kind 3
    (-1, 160, 96, 0),   # 4 module 10 body (answer board)
    (-1, 120, 24, 0),   # 5 module 13 body (message board header)
    (-1, 172, 76, 0),   # 6 module 15 body (fast money rows)
    (-1, 62, 10, 1),    # 7 module 15 answer cell, kind 1
    (-1, 22, 10, 2),    # 8 module 15 points cell, kind 2
    (-1, 172, 12, 3),   # 9 module 15 header area, kind 3
    (0x0A486A, 80, 11, 0),  # 10 module 1 body: one answer slot of the board (Atlas.layoutRoster)
    (-1, 20, 11, 2),    # 11 module 1 points area at the slot's right end, kind 2 (scrollRect)
    (0xE01010, 4, 4, 0),    # 12 one square of a strike's red X (module 8)
]
MODULES = 97
ANIMATIONS = 16     # the code indexes animations 0..7; the rest is headroom
VARIANTS = 12       # body-part modules use variants 0..11 (3 styles x 4 colours)

# Sequence 0 of each module: (rect index, dx, dy). The generic sprite is anchored bottom-centre
# with its hotspots at the top centre, so stacked parts sit on top of each other.
GENERIC = [(0, -8, -16), (1, -2, -18), (2, -2, -18), (3, -2, -18)]
SPECIAL = {
    # the board's answer slot, anchored top-left: its text at the left, points at the right
    1: [(10, 0, 0), (11, 60, 0)],
    10: [(4, -80, -96), (1, -2, -98), (2, -2, -98), (3, -2, -98)],
    13: [(5, -60, -12), (1, -2, -14), (2, -2, -14), (3, -2, -14)],
    # Fast money, anchored top-left (layoutRows places it at the panel's corner): 2 columns x 5
    # rows, rows 0-4 left. Sprite.collect walks items last to first, so the list is reversed
    # below to make rects[i] row i.
    15: [(6, 0, 0), (9, 0, 0)] + [item for i in range(10) for item in (
        (7, 87 * (i // 5), 14 + 12 * (i % 5)), (8, 87 * (i // 5) + 63, 14 + 12 * (i % 5)))],
}


def sprite_header():
    """Atlas.loadHeaderTables (/4eb): u8[2] version; 86 palette blobs {s16 n, n bytes};
    30 x s16 block counts per image pack; 1032 sprites {s16 block, s8 palette}; 1247 image
    items {s16 sprite, s8 frame type, s8 kind}; 45 rect items {s32 colour, s16 w, s16 h, s8 kind};
    86 sorted remap lists {s16 n, n x (s16 id, s16 value)}. No module uses image items, so the
    image tables stay zero and no image packs (/4 ...) are needed."""
    out = u8(1) + u8(0)
    out += s16(0) * 86
    out += s16(0) * 30
    out += (s16(0) + s8(-1)) * 1032
    out += (s16(0) + s8(0) + s8(0)) * 1247
    rects = RECTS + [(-1, 0, 0, 0)] * (45 - len(RECTS))
    out += b''.join(s32(c) + s16(w) + s16(h) + s8(k) for c, w, h, k in rects)
    out += s16(0) * 86
    return out


def module(index):
    """Atlas.loadEntry (/4ec + index): UTF name; s16 sequences {s8 n, n x (s16 item, s16 dx,
    s16 dy)}; s16 animations {UTF label, s8 flags (bit 1 = usable), s8 frames, frames x
    (s16 sequence, s16 duration/10 ms)}; s8 variants {UTF name, 39 x s32 image-item mask,
    s8 remap list (-1 none)}."""
    if index == STRIKE_MODULE:
        return strike_module()
    items = list(reversed(SPECIAL.get(index, GENERIC)))
    out = utf('module%d' % index)
    out += s16(1) + s8(len(items))
    out += b''.join(s16(FIRST_RECT + r) + s16(dx) + s16(dy) for r, dx, dy in items)
    out += s16(ANIMATIONS) + (utf('') + s8(1) + s8(1) + s16(0) + s16(10)) * ANIMATIONS
    out += s8(VARIANTS) + (utf('') + s32(0) * 39 + s8(-1)) * VARIANTS
    return out


STRIKE_MODULE = 8   # Atlas.showPopup plays animation 0, 1 or 2 (one to three misses) of it


def strike_module():
    """Module 8, the strike popup in the middle of the screen: sequence k shows k + 1 red X's
    (each 20 x 20, built from 4 x 4 squares) side by side; animation k plays sequence k once for
    a second, then the popup is done (Sprite.ready)."""
    sequences = []
    for count in range(1, 4):
        items = []
        for n in range(count):
            left = n * 26 - (count * 26 - 6) // 2
            for i in range(5):
                items.append((12, left + 4 * i, -10 + 4 * i))
                if i != 2:
                    items.append((12, left + 16 - 4 * i, -10 + 4 * i))
        sequences.append(items)
    out = utf('strike')
    out += s16(len(sequences))
    for items in sequences:
        out += s8(len(items)) + b''.join(s16(FIRST_RECT + r) + s16(dx) + s16(dy) for r, dx, dy in items)
    out += s16(ANIMATIONS) + b''.join(utf('') + s8(1) + s8(1) + s16(a if a < 3 else 0) + s16(100)
                                      for a in range(ANIMATIONS))
    out += s8(VARIANTS) + (utf('') + s32(0) * 39 + s8(-1)) * VARIANTS
    return out


def timeline(duration_ms=1000):
    """Timeline.load: s32 duration (> 0), s16 track count (none)."""
    return s32(duration_ms) + s16(0)


# ---------------------------------------------------------------- sounds

# Standard MIDI File, format 0, one track: set tempo, then end of track one beat later.
SILENT_MIDI = (b'MThd' + struct.pack('>IHHH', 6, 0, 1, 96)
               + b'MTrk' + struct.pack('>I', 11) + b'\x00\xff\x51\x03\x07\xa1\x20' + b'\x60\xff\x2f\x00')


# ---------------------------------------------------------------- English strings

# %0s / %1s are filled in by formatMessage/fillTemplate (a bare "%s" would turn into "s").
# In the help/about screens a line starting with \x0b is centred. In 0x4ea "|" is a line break.
STRINGS = {
    # soft keys (Atlas.updateLabels: left 0x4d4 / 0x4e1, right 0x49b / 0x49a / 0x480)
    0x4d4: 'OK', 0x4e1: 'Change', 0x49b: 'Back', 0x49a: 'Cancel', 0x480: 'Exit',
    # main menu (labels are compared with equals, so they must all differ) and pause menu
    0x4af: 'Play', 0x4aa: 'Play Online', 0x47d: 'My Family', 0x488: 'Edit Family',
    0x492: 'High Scores', 0x484: 'Options', 0x474: 'Help', 0x490: 'About', 0x4b2: 'More Games',
    0x4a8: 'Resume', 0x4c0: 'Main Menu',
    # sound prompt at start-up (item 0 = off) and options ("Sound On", "Vibration Off", ...)
    0x4ab: 'Sound Off', 0x4dc: 'Sound On',
    0x489: 'Sound', 0x4e9: 'Vibration', 0x495: 'On', 0x4d1: 'Off',
    # loading
    0x4ce: 'Loading', 0x4c7: 'Player',
    # confirmations and info screens
    0x4c8: 'Exit the game?',
    0x4b0: 'Quit this game and go back to the main menu?',
    0x4d9: 'Leave the game and open the download page?',
    0x4ea: 'Get more games!||Visit:|%0s',
    0x1c0: 'Making your own family is not available in the trial version.',
    0x4ad: 'left', 0x481: 'right',
    0x4b3: '\x0bHOW TO PLAY\n\nWe asked 100 people a question. Guess their most popular answers '
           'to score points.\n\nUse Up and Down to move through lists and menus. Press 5 or the '
           '%0s soft key to choose.',
    0x47a: '\n\n\x0bFACE-OFF\n\nThe family with the higher answer wins the question.\n\n'
           '\x0bTHE BOARD\n\nFind every answer on the board. After three wrong answers the other '
           'family can steal the points with one good answer.\n\n\x0bFAST MONEY\n\nAnswer five '
           'quick questions. Score 200 points to win.',
    0x4a3: '\n\n\x0bPLAY ONLINE\n\nPlay Online gets new survey questions and sends your answers '
           'to the survey.',
    0x4c1: '\n\n\x0bMY FAMILY\n\nChoose My Family to name your family and choose how its '
           'members look.',
    0x485: '\x0bFamily Quiz\n\x0bVersion %0s\n\nA quiz game about the most popular answers to '
           'survey questions.',
    0x4df: 'Your survey answers are sent only when you choose Play Online.',
    # a game: intro, face-off, the board, stealing
    0x491: 'Welcome to Family Quiz! We asked 100 people. Can you find their top answers?',
    0x4d3: 'The answers are hidden on the board. Good luck!',
    0x4a1: 'Face-off! Buzz in first and name the top answer.',
    0x4d2: 'You won the face-off! Your family plays this question.',
    0x4a5: '%0s won the face-off and will play this question.',
    0x1aa: 'Your family plays! Find every answer before you get three strikes.',
    # 0x1ab: the board after the other family's third strike; 0x1b6: the other family plays
    # the board; 0x1b8: it steals after your third strike (Atlas updateState menu 2, enterStage 3)
    0x1ab: 'Three strikes for %0s! Steal the points with one good answer.',
    0x1b6: '%0s play! They must find every answer before three strikes.',
    0x1b8: 'Three strikes! %0s can steal the points with one good answer.',
    0x1bc: 'Choose an answer.',
    # family names, one a line: Atlas.getTitle gives a new family (the other one) one at random
    0x1be: '\n'.join(['The Smiths', 'The Browns', 'The Millers', 'The Garcias', 'The Johnsons',
                      'The Walkers', 'The Lees', 'The Parkers', 'The Wilsons', 'The Clarks']),
    # fast money
    # 0x478 asks who answers first: Yes (page 0) you, No (page 1) your partner; 0x4b8 shows
    # before your answers when you go first and again when the answers are in (runRoundStep 5, 6)
    0x478: 'Fast Money! Answer five questions quickly and score 200 points to win. Do you want '
           'to answer first?',
    0x4bd: 'Yes', 0x494: 'No',
    0x4b8: 'Fast Money! Here we go!',
    0x4c3: "Your partner scored %0s points. You need %1s more to reach 200. Don't repeat an answer!",
    0x479: 'You scored %0s points and won Fast Money!',
    0x4ca: 'You did not reach 200 points this time.',
    0x4e3: 'TOTAL',
    # end of a question, saving
    0x4a4: 'Your game has been saved.',
    0x477: 'The game could not be saved.',
    0x1bd: 'Saving is not available in the trial version.',
    0x48b: 'Getting the next round ready...',
    # survey (online) and its network replies
    # board texts while an exchange runs: 0x4de the question fetch (types 2, 1) and the sync
    # before the survey (type 5), 0x4d6 the survey question (type 4), 0x4d8 the upload (type 3)
    0x4d8: 'Sending your survey answer...',
    0x47c: 'Use this as your survey answer?',
    0x49d: 'Please choose a new answer.',
    0x4b9: 'Your answer was not saved.',
    0x4e2: 'Your survey answer has been saved.',
    0x4d6: 'Connecting to the survey...',
    0x4de: 'Contacting the survey server...',
    0x476: 'New survey questions downloaded.',
    0x48f: 'The survey question is ready.',
    0x499: 'Thank you! Your answer has been sent.',
    # 0x4a0: a failed exchange, and the survey's place in a game with online mode off
    0x4a0: 'No connection to the survey. Your answers were not sent.',
    0x4b6: 'Connection cancelled.',
    0x47e: 'Cancelled. Nothing was sent.',
    # family editor
    0x4bf: 'Enter your family name', 0x48a: 'Create your family',
    0x475: 'Male', 0x4e0: 'Female',
    0x4e5: 'Red', 0x4b4: 'Blue', 0x4ba: 'Green', 0x48d: 'Gold',
    0x497: 'Face ', 0x47f: 'Outfit ',      # the code appends the number
}
ORDINALS = ['one', 'two', 'three', 'four', 'five', 'six', 'seven', 'eight']
for _i, _word in enumerate(ORDINALS):        # 0x1a2 + i: reveals unrevealed answer i
    STRINGS[0x1a2 + _i] = 'Number %s answer: %%0s' % _word


# ---------------------------------------------------------------- questions (offline pool)

# StringTable.readTable record: UTF question, s8 n, n x (UTF answer, s8 points), 7 x UTF wrong
# answers. The questions fill the 14 offline blocks of 10 records in turn.
QUESTIONS = [
    ('Name something people bring to the beach.',
     'Towel 38, Sunscreen 24, Umbrella 14, Cooler 10, Ball 6, Book 4',
     'Snow shovel, Piano, Stapler, Winter coat, Ladder, Lamp, Toaster'),
    ('Name a pet that lives in a cage.',
     'Bird 41, Hamster 27, Rabbit 12, Guinea pig 9, Mouse 6, Snake 3',
     'Dog, Horse, Cow, Elephant, Cat, Pig, Goat'),
    ('Name something you find in a kitchen.',
     'Fridge 35, Stove 25, Sink 15, Microwave 11, Table 8, Toaster 4',
     'Bathtub, Lawn mower, Bed, Car, Shower, Swing, Tent'),
    ('Name a fruit that is yellow.',
     'Banana 62, Lemon 22, Pineapple 7, Mango 4, Pear 3',
     'Cherry, Grape, Plum, Blueberry, Lime, Kiwi, Strawberry'),
    ('Name something people do on a Sunday morning.',
     'Sleep in 33, Go to church 24, Eat breakfast 16, Read the paper 10, Exercise 8, Watch TV 5',
     'Go to school, Pay taxes, Shovel snow, Fly a kite, Paint the house, Go to work, Move house'),
    ('Name a colour of a car.',
     'Black 30, White 25, Red 18, Silver 12, Blue 9, Grey 4',
     'Pink, Purple, Orange, Gold, Brown, Green, Yellow'),
    ('Name something that has wheels.',
     'Car 40, Bicycle 26, Bus 12, Skateboard 8, Truck 7, Wagon 4',
     'Boat, Horse, Kite, Sofa, Tree, Sled, Canoe'),
    ('Name an animal you see on a farm.',
     'Cow 37, Pig 22, Horse 15, Chicken 13, Sheep 8, Goat 3',
     'Lion, Shark, Penguin, Monkey, Zebra, Kangaroo, Camel'),
    ('Name something people are afraid of.',
     'Spiders 31, Snakes 24, Heights 18, The dark 12, Dying 7, Clowns 5',
     'Puppies, Pizza, Sunshine, Rainbows, Kittens, Music, Ice cream'),
    ('Name a reason you might be late for work.',
     'Traffic 45, Overslept 30, Car trouble 12, Kids 6, Weather 4',
     'Too early, Won the lottery, Birthday, Lunch, Vacation, Full moon, New shoes'),
    ('Name something you put on a hot dog.',
     'Mustard 40, Ketchup 33, Relish 11, Onions 8, Chili 5',
     'Jam, Honey, Whipped cream, Chocolate, Peanut butter, Syrup, Sugar'),
    ('Name a sport played with a ball.',
     'Soccer 30, Baseball 26, Basketball 21, Football 12, Tennis 7, Golf 3',
     'Swimming, Boxing, Skiing, Running, Cycling, Rowing, Skating'),
    ('Name something people take on vacation.',
     'Camera 31, Suitcase 27, Sunglasses 15, Money 13, Phone 8, Map 4',
     'Sofa, Fridge, Lawn mower, Bathtub, Dog house, Piano, Ladder'),
    ('Name a job where people wear a uniform.',
     'Police officer 36, Nurse 22, Soldier 18, Firefighter 11, Pilot 7, Chef 4',
     'Poet, Singer, Painter, Author, Programmer, Banker, Actor'),
    ('Name something you do before going to bed.',
     'Brush teeth 48, Take a shower 18, Read 14, Watch TV 9, Pray 6, Set an alarm 3',
     'Eat breakfast, Go jogging, Mow the lawn, Go to work, Wash the car, Go shopping, Paint'),
    ('Name a breakfast food.',
     'Eggs 35, Cereal 27, Pancakes 16, Toast 10, Bacon 8, Waffles 4',
     'Pizza, Steak, Soup, Popcorn, Tacos, Sushi, Cake'),
    ('Name something that is cold.',
     'Ice 44, Snow 26, Ice cream 15, Fridge 8, Winter 5',
     'Fire, Sun, Oven, Coffee, Soup, Desert, Stove'),
    ('Name a room in a house.',
     'Kitchen 33, Bedroom 28, Living room 18, Bathroom 14, Dining room 5, Garage 2',
     'Parking lot, Classroom, Lobby, Hangar, Stadium, Office tower, Barn'),
    ('Name something you find in a wallet.',
     "Money 49, Credit card 22, Driver's license 15, Photos 9, Receipts 4",
     'Sandwich, Shoe, Hammer, Banana, Sock, Spoon, Pillow'),
    ('Name an instrument in a band.',
     'Drums 39, Guitar 34, Piano 12, Trumpet 8, Bass 5',
     'Spoon, Hammer, Bucket, Stapler, Broom, Teapot, Shoe'),
    # Eight answers each: a single round shows all eight, a double or triple round six, and
    # the last two then count as wrong (the round's answer cap, Atlas.handleSlotClick).
    ('Name something you see at a birthday party.',
     'Cake 32, Balloons 20, Presents 15, Candles 10, Friends 8, Games 6, Hats 5, Clown 3',
     'Tractor, Desk, Snowplow, Tax form, Mop, Fence, Bulldozer'),
    ('Name something you can cook eggs in.',
     'Frying pan 34, Pot 22, Microwave 14, Oven 10, Skillet 8, Wok 5, Basket 4, Toaster 2',
     'Sock, Shoe box, Bathtub, Suitcase, Mailbox, Drawer, Envelope'),
    ('Name a place people go on a first date.',
     'Restaurant 36, Movies 24, Coffee shop 12, Park 9, Bar 7, Beach 5, Mall 4, Zoo 2',
     'Dentist, Bank, Garage, Library, Office, Laundromat, Hospital'),
    ('Name something found in a school bag.',
     'Books 30, Pencils 22, Lunch 14, Notebook 11, Calculator 8, Phone 6, Ruler 5, Eraser 3',
     'Hammer, Pillow, Frying pan, Lamp, Brick, Bowling ball, Fish'),
    ('Name a flavour of ice cream.',
     'Chocolate 35, Vanilla 28, Strawberry 13, Mint 8, Cookie dough 6, Coffee 4, Pistachio 3, Mango 2',
     'Onion, Garlic, Tuna, Pepper, Cheese, Bacon, Broccoli'),
    ('Name something people do at the gym.',
     'Lift weights 34, Run 22, Swim 13, Stretch 10, Cycle 8, Yoga 6, Dance 4, Box 3',
     'Sleep, Cook, Knit, Paint, Fish, Garden, Read poems'),
    ('Name something with a screen.',
     'TV 33, Phone 25, Computer 18, Tablet 10, Watch 6, Camera 4, Microwave 3, Car 1',
     'Pillow, Fork, Sock, Chair, Shoe, Broom, Cup'),
    ('Name a job that starts early in the morning.',
     'Baker 31, Farmer 23, Nurse 14, Mail carrier 10, Teacher 8, Bus driver 6, Doctor 5, Milkman 3',
     'Bartender, DJ, Night guard, Actor, Author, Astronaut, Poet'),
    ('Name something you plant in a garden.',
     'Tomatoes 30, Flowers 24, Roses 14, Carrots 10, Lettuce 8, Beans 6, Potatoes 5, Herbs 3',
     'Bricks, Nails, Books, Phones, Socks, Batteries, Coins'),
    ('Name a reason people move house.',
     'New job 33, More space 21, Marriage 14, Cheaper rent 11, Better school 8, Divorce 6, '
     'Retire 4, Noise 3', 'Boredom, Sneezing, Haircut, New shoes, Rain, Tuesday, Lunch'),
    ('Name something people lose often.',
     'Keys 40, Phone 22, Glasses 12, Wallet 9, Remote 7, Socks 5, Umbrella 3, Pen 2',
     'House, Car, Tree, Sofa, Fridge, Boat, Piano'),
    ('Name a word that comes after "ice".',
     'Cream 38, Cube 20, Skating 14, Age 9, Berg 8, Tea 5, Hockey 4, Pick 2',
     'Apple, Window, Dog, Chair, Shoe, Lamp, Cloud'),
    ('Name something people wear on their head.',
     'Hat 34, Cap 24, Helmet 14, Scarf 9, Wig 7, Crown 5, Headband 4, Sunglasses 3',
     'Boots, Gloves, Belt, Socks, Apron, Skirt, Tie'),
    ('Name a vegetable that is green.',
     'Broccoli 33, Lettuce 20, Peas 14, Cucumber 11, Spinach 8, Celery 6, Beans 5, Cabbage 3',
     'Carrot, Tomato, Pumpkin, Beet, Potato, Corn, Radish'),
    ('Name something you find in a bathroom.',
     'Toilet 31, Sink 22, Shower 15, Towel 11, Mirror 8, Soap 6, Toothbrush 4, Bathtub 3',
     'Oven, Sofa, Bed, Car, Desk, Lawn mower, Bookcase'),
    ('Name a holiday people celebrate.',
     'Christmas 40, Thanksgiving 18, Easter 12, New Year 10, Halloween 8, Birthday 5, '
     "Valentine's Day 4, Hanukkah 3", 'Monday, Lunch, Homework, Rainy day, Tax day, Payday, Nap'),
    ('Name something that goes up and down.',
     'Elevator 32, Yo-yo 20, Seesaw 15, Stairs 10, Prices 8, Plane 6, Kite 5, Temperature 4',
     'Wall, Table, Mountain, Statue, Tree stump, Brick, Fence'),
    ('Name something people collect.',
     'Stamps 31, Coins 27, Cards 13, Dolls 9, Rocks 7, Shells 6, Art 4, Books 3',
     'Dust, Bills, Trash, Colds, Bruises, Tickets, Wrinkles'),
    ('Name something you do on a rainy day.',
     'Read 30, Watch TV 24, Sleep 15, Play games 10, Bake 8, Stay in 6, Clean 4, Shop 3',
     'Sunbathe, Mow the lawn, Go to the beach, Fly a kite, Picnic, Paint the fence, Swim outside'),
    ('Name an animal with stripes.',
     'Zebra 46, Tiger 30, Skunk 7, Bee 5, Raccoon 4, Chipmunk 3, Snake 2, Fish 2',
     'Giraffe, Elephant, Hippo, Whale, Camel, Cow, Owl'),
]
# ... and the rest of the 140 (tools/survey_questions.py), so no record repeats another
sys.path.insert(0, os.path.dirname(os.path.abspath(__file__)))
from survey_questions import MORE_QUESTIONS  # noqa: E402
QUESTIONS += MORE_QUESTIONS
assert len(QUESTIONS) >= QUESTION_BLOCKS * 10


def question_record(question, answers, wrong):
    out = utf(question)
    answers = [a.rsplit(' ', 1) for a in answers.split(', ')]
    out += s8(len(answers)) + b''.join(utf(text) + s8(int(points)) for text, points in answers)
    wrong = wrong.split(', ')
    assert len(wrong) == 7
    return out + b''.join(utf(text) for text in wrong)


def question_block(block):
    return b''.join(question_record(*QUESTIONS[(block * 10 + r) % len(QUESTIONS)])
                    for r in range(10))


# ---------------------------------------------------------------- files

def locale_pack():
    """Every id from 0x1a2 to 0x4ea: the English text, a question block, or a visible
    placeholder ("#4c9") for ids the code does not use as strings."""
    blocks = range(QUESTION_BLOCK_FIRST, QUESTION_BLOCK_FIRST + QUESTION_BLOCKS)
    entries = []
    for entry in range(STRINGS_FIRST, STRINGS_LAST + 1):
        if entry in blocks:
            data = question_block(entry - QUESTION_BLOCK_FIRST)
        else:
            data = STRINGS.get(entry, '#%x' % entry).encode('utf-8')   # getString: raw UTF-8
        entries.append((entry, data))
    assert not set(STRINGS) & set(blocks)
    return pack(entries, sequential=True)


def index_pack():
    """Pack 0x22. 0x46e (Atlas.loadIndex): s32 n, n x s32 idTable (no aliases are used),
    u8 groups, per group UTF code (Glu-Locale), UTF label, s32 pack number."""
    index = s32(0) + u8(1) + utf('en') + utf('English') + s32(LOCALE_PACK)
    blocks = [0x23000000 | 0xff << 16 | (QUESTION_BLOCK_FIRST + b) for b in range(QUESTION_BLOCKS)]
    return pack([
        (0x46d, id_list(blocks)),   # pre-cached at loading (loadCategories): the question blocks
        (0x46e, index),
        # getTextResource (not in the repo) seeds the high-score names "Player 1".."Player 5".
        # Plain text works both if it reads the entry with getString and if it goes through
        # loadIds, which cannot parse it and falls back to the entry's own id.
        (0x46f, b'Player'),
        (0x471, id_list(sorted(SPLASHES))),   # splash screen PNG ids
    ])


def main():
    os.makedirs(OUT, exist_ok=True)
    files = {
        0x22: index_pack(),
        LOCALE_PACK: locale_pack(),
        3: pack([(t, timeline()) for t in range(0x18e, 0x197)], sequential=True),
        0x4eb: sprite_header(),
        0x4e7: digit_strip((255, 255, 255)),
        0x48c: digit_strip((255, 255, 255)),
    }
    files[0x4a7], files[0x4c2] = font((255, 255, 255))   # font 1 (menus, text)
    files[0x4ac], files[0x496] = font((255, 224, 64))    # font 2 (names, board labels)
    for res_id, (w, h, colour) in IMAGES.items():
        files[res_id] = png(w, h, colours=(colour,))
    # the title: the game's name, yellow on blue, in the size IMAGES gives it
    files[0x4c6] = text_png(IMAGES[0x4c6][0], IMAGES[0x4c6][1], ['FAMILY', 'QUIZ'], (255, 224, 64), (0, 24, 152), 2)
    for res_id, (lines, scale) in SPLASHES.items():
        files[res_id & 0x7fff] = text_png(150, 100, lines, (255, 255, 255), (0, 24, 152), scale)
    for m in range(MODULES):
        files[0x4ec + m] = module(m)
    for res_id in range(0x198, 0x1a2):
        files[res_id] = SILENT_MIDI
    for res_id, data in sorted(files.items()):
        with open(os.path.join(OUT, '%x' % res_id), 'wb') as f:
            f.write(data)
    print('wrote %d files to %s' % (len(files), os.path.normpath(OUT)))


if __name__ == '__main__':
    main()
