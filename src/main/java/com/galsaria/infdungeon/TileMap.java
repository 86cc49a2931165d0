/*
 * Holds one 32 by 32 dungeon level as two flat row-major int grids, plus many level and session
 * fields. The first grid holds logical tiles that movement and collision queries read; the second
 * holds visual tile ids. Callers write logical tiles with put or putarea, then createRenderMap
 * derives the visual ids from each cell's solid neighbours. The solidity queries read the logical
 * grid, and isSolidForMonster and checkAreaForSecret also consult the visual grid. showSecret and
 * hideSecret change the visual ids of tile 9 cells without touching the logical grid, and doCopy
 * snapshots one map into another.
 */
package com.galsaria.infdungeon;

public class TileMap {
    /**
     * Both grids are indexed as x + y * tileMapW, so cell (3, 2) is element 67 of the 1024.
     */
    public static final int tileMapW = 32;
    public static final int tileMapH = 32;

    int shakeCountDown;

    int worldOffsetX;
    int worldOffsetY;
    int displayW;
    int displayH;

    int worldAge;


    int dungeonLevel;
    int maxDungeonLevel;

    int nextLevel;

    int playerLastX;
    int playerLastY;
    int player2LastX;
    int player2LastY;

    int exitDoorX;
    int exitDoorY;

    int maxMonstersLive;
    int curMonstersLive;
    int maxSpawnLeft;

    int maxSpawnBeforeKey;

    int SpriteSet;

    int shopID;
    int shopPrice;
    boolean shopClosed;


    boolean hasHostage;

    boolean delayedSpawn;

    boolean fullLit;
    boolean inDarkness;
    boolean inAvatar;
    boolean inShop;
    boolean inQuest;
    boolean inBoss;
    boolean isInSecret;
    int inSpecialDungeon;
    int inAvatarText;

    int secretAreaX;
    int secretAreaY;

    boolean currentQuest;
    int currentQuestItem;
    int currentQuestAmount;
    int currentQuestType;
    int currentQuestPayment;
    int currentQuestCoin;
    int currentQuestMin;
    int currentQuestSec;

    boolean questDone;

    boolean lockedDoors;
    boolean triggersSet;
    int triggerReset;

    int charSelectX1;
    int charSelectX2;

    boolean isCoop;
    int permaHiddenInLevel;
    boolean permaUpgrade;
    boolean inContinue;
    int permaItemINDX;

    /**
     * Logical tiles: 0 is open. 9 is not solid for isSolid or isSolidExBullet but is for
     * isSolidForMonster. Only 1 counts for isWall, and 2 blocks isSolid but not isSolidExBullet.
     * Every other nonzero value is solid.
     */
    int[] tileMap = new int[tileMapW*tileMapH];
    /**
     * Visual tile ids written by createRenderMap, putRendermap and the secret toggles; a 46 here
     * blocks monsters and secret placement even on an open logical tile.
     */
    int[] renderMap = new int[tileMapW*tileMapH];

    /**
     * Four entries per cell; no method of this class reads or writes it or the next four grids.
     */
    int[] fogMap = new int[tileMapW*tileMapH*4];
    int[] openMap = new int[tileMapW*tileMapH];
    int[] costMap = new int[tileMapW*tileMapH];
    int[] fMap = new int[tileMapW*tileMapH];
    int[] parentMap = new int[tileMapW*tileMapH];


    /**
     * Copies level position, flags, exit, secret and trigger positions, player positions and both
     * tile grids from t, element by element, so each map keeps its own arrays. Fields such as
     * maxMonstersLive, curMonstersLive, shopPrice, the quest fields, fogMap and the other per-cell
     * grids keep their current values.
     */
    public final void doCopy(TileMap t) {
        shakeCountDown = t.shakeCountDown;
        worldOffsetX = t.worldOffsetX;
        worldOffsetY = t.worldOffsetY;

        dungeonLevel = t.dungeonLevel;

        nextLevel = t.nextLevel;

        maxSpawnLeft = t.maxSpawnLeft;

        fullLit = t.fullLit;
        inDarkness = t.inDarkness;
        inAvatar = t.inAvatar;
        inShop = t.inShop;
        inQuest = t.inQuest;
        inBoss = t.inBoss;
        inSpecialDungeon = t.inSpecialDungeon;
        inAvatarText = t.inAvatarText;

        SpriteSet = t.SpriteSet;

        shopID = t.shopID;
        lockedDoors = t.lockedDoors;

        exitDoorX = t.exitDoorX;
        exitDoorY = t.exitDoorY;

        secretAreaX = t.secretAreaX;
        secretAreaY = t.secretAreaY;

        triggersSet = t.triggersSet;
        triggerReset = t.triggerReset;

        for (int n=0; n<tileMapW*tileMapH; n++) {
            tileMap[n] = t.tileMap[n];
            renderMap[n] = t.renderMap[n];
        }

        playerLastX = t.playerLastX;
        playerLastY = t.playerLastY;
        player2LastX = t.player2LastX;
        player2LastY = t.player2LastY;

        isCoop = t.isCoop;
        permaHiddenInLevel = t.permaHiddenInLevel;
        permaUpgrade = t.permaUpgrade;
        permaItemINDX = t.permaItemINDX;
    }

    /**
     * No bounds check: an x beyond 31 spills into the next row and an index outside 0 to 1023
     * throws, so callers must pass in-range coordinates.
     */
    public final void put(int x, int y, int side) {
        tileMap[x + y * tileMapW] = side;
    }

    /**
     * x2 and y2 are width and height, not end corners: putarea(2, 3, 4, 1, 1) fills x 2 to 5 on
     * row 3. A zero or negative size writes nothing, and like put it does no bounds check.
     */
    public final void putarea(int x1, int y1, int x2, int y2, int side) {
        for (int xx = x1; xx < x1 + x2; xx++) {
            for (int yy = y1; yy < y1 + y2; yy++) {
                tileMap[xx + yy * tileMapW] = side;
            }
        }
    }

    public final void putRendermap(int x, int y, int side) {
        renderMap[x + y * tileMapW] = side;
    }

    /**
     * Any x or y at or below 0 counts as solid, so row 0 and column 0 act as border walls whatever
     * they hold, as do coordinates past 31.
     */
    public final boolean isSolid(int x, int y) {
        if (x <= 0 || y <= 0 || x >= tileMapW || y >= tileMapH) return true;
        return tileMap[x + y * tileMapW] != 0 && tileMap[x + y * tileMapW] != 9;
    }

    /**
     * Stricter than isSolid: every nonzero logical tile blocks, including 9, and so does an open
     * cell whose visual id is 46.
     */
    public final boolean isSolidForMonster(int x, int y) {
        if (x <= 0 || y <= 0 || x >= tileMapW || y >= tileMapH) return true;
        return tileMap[x + y * tileMapW] != 0 || renderMap[x + y * tileMapW] == 46;
    }

    public final boolean isWall(int x, int y) {
        if (x <= 0 || y <= 0 || x >= tileMapW || y >= tileMapH) return true;
        return tileMap[x + y * tileMapW] == 1;
    }

    /**
     * Lets tiles 0, 9 and 2 through; the bounds rule matches isSolid.
     */
    public final boolean isSolidExBullet(int x, int y) {
        if (x <= 0 || y <= 0 || x >= tileMapW || y >= tileMapH) return true;
        return tileMap[x + y * tileMapW] != 0 && tileMap[x + y * tileMapW] != 9 && tileMap[x + y * tileMapW] != 2;
    }

    /**
     * Any nonzero visual id counts as an edge; off-grid cells and those in row or column 0 return
     * false, the opposite of the solidity tests.
     */
    public final boolean isEdge(int x, int y) {
        if (x <= 0 || y <= 0 || x >= tileMapW || y >= tileMapH) return false;
        return renderMap[x + y * tileMapW] != 0;
    }

    /**
     * True only when every cell of the wx by wy rectangle from (xx, yy) lies within rows and
     * columns 1 to 31 and has visual id 0; a zero-sized rectangle passes. Solid cells whose eight
     * neighbours are all solid keep id 0 after createRenderMap, so this can succeed inside deep
     * rock.
     */
    public final boolean checkAreaForSecret(int xx, int yy, int wx, int wy) {
        boolean yay = true;
        for (int x = xx; x < xx + wx; x++) {
            for (int y = yy; y < yy + wy; y++) {
                if (x > 0 && y > 0 && x < tileMapW && y < tileMapH) {
                    if (getTileRenderMap(x, y) != 0) yay = false;
                    if (renderMap[x + y * tileMapW] == 46) yay = false;
                } else yay = false;
            }
        }
        return yay;
    }

    /**
     * Unlike the solidity tests, row and column 0 are readable here; -1 marks anything outside the
     * grid.
     */
    public final int getTile(int x, int y) {
        if (x < 0 || y < 0 || x >= tileMapW || y >= tileMapH) return -1;
        return tileMap[x + y * tileMapW];
    }

    public final int getTileRenderMap(int x, int y) {
        if (x < 0 || y < 0 || x >= tileMapW || y >= tileMapH) return -1;
        return renderMap[x + y * tileMapW];
    }

    /**
     * Turns every cell holding the given value into open tile 0; the visual grid keeps its old ids
     * until createRenderMap runs again.
     */
    public final void clean(int tile) {
        for (int y = tileMapH; --y >= 0; ) {
            for (int x = tileMapW; --x >= 0; ) {
                if (tileMap[x + y * tileMapW] == tile) tileMap[x + y * tileMapW] = 0;
            }
        }
    }

    /**
     * Gives each tile 9 cell the floor visual id 44 so the passage draws like floor; hideSecret
     * sets the same cells back to 0.
     */
    public final void showSecret() {
        for (int x = 0; x < tileMapW; x++) {
            for (int y = 0; y < tileMapH; y++) {
                if (tileMap[x + y * tileMapW] == 9) renderMap[x + y * tileMapW] = 44;
            }
        }
    }

    public final void hideSecret() {
        for (int x = 0; x < tileMapW; x++) {
            for (int y = 0; y < tileMapH; y++) {
                if (tileMap[x + y * tileMapW] == 9) renderMap[x + y * tileMapW] = 0;
            }
        }
    }


    /**
     * Rebuilds every visual id from the logical grid alone, and writes here never change what
     * isSolid reads, so traversal order does not affect the result. A solid cell starts at 0 and
     * becomes 47 when all four orthogonal neighbours are open, since no later pattern matches that
     * case. The else-if chain then takes the first pattern that matches. A solid cell with all
     * eight neighbours solid matches none and stays 0.
     */
    public final void createRenderMap() {
        for (int y = tileMapH; --y >= 0; ) {
            for (int x = tileMapW; --x >= 0; ) {
                if (isSolid(x, y)) {
                    renderMap[x + y * tileMapW] = 0;
                    if (checkCorners(x, y, false, false, false, false)) renderMap[x + y * tileMapW] = 47;
                    // Full patterns give left, up, right and down, then upper-left, upper-right,
                    // lower-right and lower-left; every neighbour solid except lower-right gives
                    // id 1.
                    if (checkCornersFull(x, y, true, true, true, true, true, true, false, true)) {
                        renderMap[x + y * tileMapW] = 1;
                    } else if (checkCornersFull(x, y, true, true, true, true, true, true, true, false)) {
                        renderMap[x + y * tileMapW] = 3;
                    } else if (checkCornersFull(x, y, true, true, true, true, true, false, true, true)) {
                        renderMap[x + y * tileMapW] = 24;
                    } else if (checkCornersFull(x, y, true, true, true, true, false, true, true, true)) {
                        renderMap[x + y * tileMapW] = 29;
                    } else if (checkCornersFull(x, y, true, true, true, true, false, true, false, true)) {
                        renderMap[x + y * tileMapW] = 32;
                    } else if (checkCornersFull(x, y, true, true, true, true, false, false, false, true)) {
                        renderMap[x + y * tileMapW] = 5;
                    } else if (checkCornersFull(x, y, true, true, true, true, false, false, true, false)) {
                        renderMap[x + y * tileMapW] = 5;
                    } else if (checkCornersFull(x, y, true, true, true, true, false, true, false, false)) {
                        renderMap[x + y * tileMapW] = 5;
                    } else if (checkCornersFull(x, y, true, true, true, true, true, true, false, false)) {
                        renderMap[x + y * tileMapW] = 5;
                    } else if (checkCornersFull(x, y, true, true, true, true, false, true, true, false)) {
                        renderMap[x + y * tileMapW] = 5;
                    } else if (checkCorners(x, y, true, true, true, false)) {
                        renderMap[x + y * tileMapW] = 2;
                    } else if (checkCorners(x, y, true, true, false, false)) {
                        renderMap[x + y * tileMapW] = 9;
                    } else if (checkCorners(x, y, false, true, true, false)) {
                        renderMap[x + y * tileMapW] = 11;
                    } else if (checkCorners(x, y, true, true, true, false)) {
                        renderMap[x + y * tileMapW] = 12;
                    } else if (checkCorners(x, y, true, true, false, true)) {
                        renderMap[x + y * tileMapW] = 16;
                    } else if (checkCorners(x, y, false, true, true, true)) {
                        renderMap[x + y * tileMapW] = 21;
                    } else if (checkCorners(x, y, true, false, false, true)) {
                        renderMap[x + y * tileMapW] = 25;
                    } else if (checkCorners(x, y, false, false, true, true)) {
                        renderMap[x + y * tileMapW] = 27;
                    } else if (checkCorners(x, y, true, false, true, true)) {
                        renderMap[x + y * tileMapW] = 28;
                    } else if (checkCorners(x, y, false, true, false, true)) {
                        renderMap[x + y * tileMapW] = 23;
                    } else if (checkCorners(x, y, true, false, true, false)) {
                        renderMap[x + y * tileMapW] = 6;
                    } else if (checkCorners(x, y, true, false, false, false)) {
                        renderMap[x + y * tileMapW] = 7;
                    } else if (checkCorners(x, y, false, false, true, false)) {
                        renderMap[x + y * tileMapW] = 14;
                    } else if (checkCorners(x, y, false, false, false, true)) {
                        renderMap[x + y * tileMapW] = 15;
                    } else if (checkCorners(x, y, false, true, false, false)) {
                        renderMap[x + y * tileMapW] = 31;
                    }
                } else {
                    // Open cells default to floor 44 and take a shaded id when a neighbour above,
                    // to the left or up-left is solid. Solid above and left gives 10. Solid above
                    // with open left and open up-left gives 19. Solid above with open left but
                    // solid up-left keeps 17.
                    renderMap[x + y * tileMapW] = 44;
                    if (y > 0 && isSolid(x, y - 1)) {
                        renderMap[x + y * tileMapW] = 17;
                        if (x > 0 && isSolid(x - 1, y)) {
                            renderMap[x + y * tileMapW] = 10;
                        } else if (x > 0 && y > 0 && !isSolid(x - 1, y - 1)) {
                            renderMap[x + y * tileMapW] = 19;
                        }
                    } else if (x > 0 && isSolid(x - 1, y)) {
                        // Open above but solid to the left gives 34, or 26 when the up-left cell
                        // is open as well.
                        renderMap[x + y * tileMapW] = 34;
                        if (!isSolid(x - 1, y - 1)) {
                            renderMap[x + y * tileMapW] = 26;
                        }
                    } else if (y > 0 && x > 0 && isSolid(x - 1, y - 1)) {
                        // Only the up-left diagonal is solid, giving 18.
                        renderMap[x + y * tileMapW] = 18;
                    }
                }
            }
        }
    }

    /**
     * Succeeds only when each orthogonal neighbour's solidity equals its flag, so a false flag
     * requires an open neighbour; off-grid neighbours and those in row or column 0 count as solid.
     */
    public final boolean checkCorners(int x, int y, boolean left, boolean up, boolean right, boolean down) {
        if (isSolid(x - 1, y) != left) return false;
        if (isSolid(x + 1, y) != right) return false;
        if (isSolid(x, y - 1) != up) return false;
        if (isSolid(x, y + 1) != down) return false;
        return true;
    }

    /**
     * Same exact match as checkCorners, extended to the four diagonals given clockwise from
     * upper-left.
     */
    public final boolean checkCornersFull(int x, int y, boolean left, boolean up, boolean right, boolean down, boolean lu, boolean ru, boolean rd, boolean ld) {
        if (isSolid(x - 1, y) != left) return false;
        if (isSolid(x + 1, y) != right) return false;
        if (isSolid(x, y - 1) != up) return false;
        if (isSolid(x, y + 1) != down) return false;
        if (isSolid(x - 1, y - 1) != lu) return false;
        if (isSolid(x + 1, y - 1) != ru) return false;
        if (isSolid(x + 1, y + 1) != rd) return false;
        if (isSolid(x - 1, y + 1) != ld) return false;

        return true;
    }
}
