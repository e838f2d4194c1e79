/*
 * Holds the parameters of the current level in public static fields, which two loaders fill from
 * fixed tables: loadLevel for regular levels 0 to 59 and loadBonusLevel for bonus levels 0 to 19.
 * Each loader first calls resetState, so any field a case leaves out ends at 0 or false. Its
 * switch then sets a speed, a spawn delay, three thresholds and a type, plus a stage id, an extra
 * count or an extra limit for some types. It finally copies currentType into activeType.
 */
package sk.minotra;

public final class LevelConfig {

    // Level types
    public static int typeNormal  = 1;
    /**
     * typeAlpha and typeBeta are used only inside the loaders; every typeAlpha level sets
     * extraLimit and every typeBeta level sets extraCount.
     */
    private static int typeAlpha = 2;
    private static int typeBeta  = 3;
    public static int typeTimed   = 4;
    /**
     * Every level of type typeCount or typeTimed, in either loader, sets a nonzero stageId. The
     * type 0, used by many levels, matches none of these named values.
     */
    public static int typeCount  = 5;
    public static int typeSpeed   = 6;
    public static int typeBonus   = 7;

    // Current level parameters
    public static long timeLimit      = 0;
    /**
     * spawnDelay never exceeds 40 and is 0 in every typeNormal and typeTimed level.
     */
    public static int  spawnDelay     = 0;
    /**
     * In every case the three thresholds rise strictly, e.g. 1500, 2500, 3500 for level 0; every
     * bonus level uses 500, 1000, 1500.
     */
    public static int  threshold1     = 0;
    public static int  threshold2     = 0;
    public static int  threshold3     = 0;
    public static int  currentType    = 0;
    /**
     * speedLevel stays within 4 to 7 in both tables.
     */
    public static int  speedLevel     = 0;
    /**
     * Whatever a case assigns here, the end of each loader resets it to currentType.
     */
    public static int  activeType     = 0;
    /**
     * Stays 0 except in typeCount and typeTimed levels. These use 1 to 15 in loadLevel and 16 to
     * 21 in loadBonusLevel, each value once.
     */
    public static int  stageId        = 0;

    // Extra game state
    public static boolean hasTimer    = false;
    /**
     * Nonzero only in typeBeta levels.
     */
    public static int  extraCount     = 0;
    /**
     * Nonzero in typeAlpha levels and in regular level 15, whose type is 0.
     */
    public static int  extraLimit     = 0;

    /**
     * Returns every per-level field to 0 or false, so values from the previously loaded level
     * cannot carry into the next one. The type constants are left alone, and GameView.pendingState
     * is cleared here too.
     */
    private static void resetState() {
        timeLimit   = 0;
        spawnDelay  = 0;
        threshold1  = 0;
        threshold2  = 0;
        threshold3  = 0;
        currentType = 0;
        speedLevel  = 0;
        activeType  = 0;
        stageId     = 0;
        extraCount  = 0;
        extraLimit  = 0;
        GameView.pendingState = 0;
        hasTimer    = false;
    }

    /**
     * Level numbers outside 0 to 59 match no case and keep the reset state: type 0, speed 0, all
     * thresholds 0 and hasTimer false.
     */
    public static void loadLevel(int level) {
        resetState();

        switch (level) {
        // Level 0 is one of only five regular levels with hasTimer true; the others are 2, 4, 12
        // and 22.
        case 0:
            speedLevel  = 4;
            threshold1  = 1500; threshold2 = 2500; threshold3 = 3500;
            spawnDelay  = 15;
            currentType = 0;  activeType = 0;
            hasTimer    = true;
            speedLevel  = 4;
            break;

        case 1:
            speedLevel  = 5;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            spawnDelay  = 20;
            currentType = 0;  activeType = 0;
            hasTimer    = false;
            break;

        // Level 2 is the first typeCount level and takes stageId 1. Later typeCount and typeTimed
        // levels continue the numbering, e.g. level 9 gets 5 and level 54 gets 15.
        case 2:
            speedLevel  = 5;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            spawnDelay  = 15;
            currentType = activeType = typeCount;
            stageId     = 1;
            hasTimer    = true;
            break;

        case 3:
            speedLevel  = 6;
            threshold1  = 750; threshold2 = 1250; threshold3 = 1750;
            spawnDelay  = 20;
            currentType = activeType = typeCount;
            stageId     = 2;
            hasTimer    = false;
            break;

        // timeLimit is 60 exactly for levels whose number leaves remainder 4 when divided by 5 (4,
        // 9, 14 up to 59) and 0 for all others; the bonus table follows the same rule. Each of
        // these levels has type typeNormal, typeTimed or typeBonus, and no other level uses those
        // three types.
        case 4:
            speedLevel  = 4;
            spawnDelay  = 0;
            timeLimit   = 60;
            threshold1  = 2500; threshold2 = 3000; threshold3 = 3500;
            currentType = activeType = typeNormal;
            hasTimer    = true;
            break;

        case 5:
            speedLevel  = 5;
            spawnDelay  = 25;
            threshold1  = 1250; threshold2 = 2000; threshold3 = 2750;
            currentType = 0;  activeType = 0;
            hasTimer    = false;
            break;

        case 6:
            speedLevel  = 6;
            spawnDelay  = 15;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            currentType = 0;  activeType = 0;
            hasTimer    = false;
            break;

        case 7:
            speedLevel  = 5;
            spawnDelay  = 15;
            threshold1  = 750; threshold2 = 1250; threshold3 = 1750;
            currentType = activeType = typeCount;
            stageId     = 3;
            hasTimer    = false;
            break;

        case 8:
            speedLevel  = 6;
            spawnDelay  = 20;
            threshold1  = 750; threshold2 = 1250; threshold3 = 1750;
            currentType = activeType = typeCount;
            stageId     = 4;
            hasTimer    = false;
            break;

        // Level 9 is the first typeTimed level. Like every typeTimed level, it combines timeLimit
        // 60 with a stageId, here 5, and leaves spawnDelay at 0.
        case 9:
            speedLevel  = 5;
            spawnDelay  = 0;
            timeLimit   = 60;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            currentType = activeType = typeTimed;
            stageId     = 5;
            hasTimer    = false;
            break;

        case 10:
            speedLevel  = 4;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 20;
            threshold1  = 2500; threshold2 = 4500; threshold3 = 6500;
            hasTimer    = false;
            break;

        case 11:
            speedLevel  = 5;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 30;
            threshold1  = 2000; threshold2 = 3000; threshold3 = 4000;
            hasTimer    = false;
            break;

        // Level 12 is the first typeBeta level and also has hasTimer true. extraCount in this
        // table runs from 1, in levels 18 and 58, to 10 in level 13.
        case 12:
            speedLevel  = 4;
            currentType = activeType = typeBeta;
            extraCount  = 5;
            spawnDelay  = 20;
            threshold1  = 4000; threshold2 = 5000; threshold3 = 6000;
            hasTimer    = true;
            break;

        case 13:
            speedLevel  = 4;
            currentType = activeType = typeBeta;
            extraCount  = 10;
            spawnDelay  = 25;
            threshold1  = 5000; threshold2 = 6500; threshold3 = 8000;
            hasTimer    = false;
            break;

        case 14:
            speedLevel  = 5;
            spawnDelay  = 0;
            timeLimit   = 60;
            threshold1  = 1000; threshold2 = 1750; threshold3 = 2500;
            // Only currentType is set here; the copy after the switch still makes activeType
            // typeNormal.
            currentType = typeNormal;
            hasTimer    = false;
            break;

        case 15:
            speedLevel  = 6;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 20;
            // Level 15 is the only type-0 level with a nonzero extraLimit.
            extraLimit  = 5;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            hasTimer    = false;
            break;

        case 16:
            speedLevel  = 5;
            spawnDelay  = 20;
            currentType = activeType = typeCount;
            stageId     = 6;
            threshold1  = 1000; threshold2 = 1250; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 17:
            speedLevel  = 5;
            currentType = activeType = typeBeta;
            spawnDelay  = 15;
            threshold1  = 1500; threshold2 = 2000; threshold3 = 2500;
            extraCount  = 3;
            hasTimer    = false;
            break;

        case 18:
            speedLevel  = 6;
            currentType = activeType = typeBeta;
            spawnDelay  = 20;
            threshold1  = 1000; threshold2 = 1250; threshold3 = 1500;
            extraCount  = 1;
            hasTimer    = false;
            break;

        case 19:
            speedLevel  = 5;
            currentType = activeType = typeTimed;
            stageId     = 7;
            spawnDelay  = 0;
            timeLimit   = 60;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            hasTimer    = false;
            break;

        case 20:
            speedLevel  = 4;
            threshold1  = 4000; threshold2 = 6000; threshold3 = 8000;
            spawnDelay  = 25;
            currentType = 0;  activeType = 0;
            hasTimer    = false;
            break;

        case 21:
            speedLevel  = 5;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            spawnDelay  = 25;
            currentType = activeType = typeCount;
            stageId     = 8;
            hasTimer    = false;
            break;

        // Level 22 opens the typeAlpha levels; extraLimit in this table runs from 5, here and in
        // level 43, up to 25 in level 52.
        case 22:
            speedLevel  = 5;
            currentType = activeType = typeAlpha;
            extraLimit  = 5;
            spawnDelay  = 15;
            threshold1  = 3500; threshold2 = 4500; threshold3 = 5500;
            hasTimer    = true;
            break;

        case 23:
            speedLevel  = 5;
            currentType = activeType = typeAlpha;
            extraLimit  = 10;
            spawnDelay  = 20;
            threshold1  = 4500; threshold2 = 6000; threshold3 = 7500;
            hasTimer    = false;
            break;

        case 24:
            speedLevel  = 6;
            spawnDelay  = 0;
            timeLimit   = 60;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            currentType = activeType = typeNormal;
            hasTimer    = false;
            break;

        case 25:
            speedLevel  = 5;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 35;
            threshold1  = 2500; threshold2 = 3500; threshold3 = 4500;
            hasTimer    = false;
            break;

        case 26:
            speedLevel  = 6;
            currentType = activeType = typeAlpha;
            extraLimit  = 10;
            spawnDelay  = 20;
            threshold1  = 2500; threshold2 = 3000; threshold3 = 3500;
            hasTimer    = false;
            break;

        case 27:
            speedLevel  = 6;
            currentType = activeType = typeAlpha;
            extraLimit  = 20;
            spawnDelay  = 30;
            threshold1  = 7250; threshold2 = 8250; threshold3 = 9250;
            hasTimer    = false;
            break;

        case 28:
            speedLevel  = 5;
            currentType = activeType = typeBeta;
            extraCount  = 5;
            spawnDelay  = 20;
            threshold1  = 3500; threshold2 = 4500; threshold3 = 5500;
            hasTimer    = false;
            break;

        case 29:
            speedLevel  = 5;
            timeLimit   = 60;
            currentType = activeType = typeTimed;
            stageId     = 9;
            threshold1  = 750; threshold2 = 1250; threshold3 = 1750;
            hasTimer    = false;
            break;

        case 30:
            speedLevel  = 4;
            threshold1  = 5000; threshold2 = 7000; threshold3 = 9000;
            spawnDelay  = 30;
            currentType = 0;  activeType = 0;
            hasTimer    = false;
            break;

        case 31:
            speedLevel  = 5;
            currentType = activeType = typeAlpha;
            spawnDelay  = 25;
            extraLimit  = 15;
            threshold1  = 7000; threshold2 = 8500; threshold3 = 10000;
            hasTimer    = false;
            break;

        case 32:
            speedLevel  = 5;
            currentType = activeType = typeAlpha;
            spawnDelay  = 30;
            extraLimit  = 20;
            threshold1  = 8500; threshold2 = 10000; threshold3 = 11500;
            hasTimer    = false;
            break;

        case 33:
            speedLevel  = 6;
            spawnDelay  = 30;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            currentType = activeType = typeCount;
            stageId     = 10;
            hasTimer    = false;
            break;

        // Level 34 sets neither spawnDelay nor hasTimer, so both keep their reset values, 0 and
        // false. It pairs the top speed 7 with the lowest thresholds in the table: 250, 500 and
        // 750.
        case 34:
            speedLevel  = 7;
            currentType = activeType = typeNormal;
            timeLimit   = 60;
            threshold1  = 250; threshold2 = 500; threshold3 = 750;
            break;

        case 35:
            speedLevel  = 6;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 25;
            threshold1  = 1250; threshold2 = 1750; threshold3 = 2250;
            hasTimer    = false;
            break;

        case 36:
            speedLevel  = 7;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 15;
            threshold1  = 500; threshold2 = 750; threshold3 = 1000;
            hasTimer    = false;
            break;

        case 37:
            speedLevel  = 6;
            currentType = activeType = typeAlpha;
            spawnDelay  = 25;
            extraLimit  = 15;
            threshold1  = 5000; threshold2 = 6500; threshold3 = 8000;
            hasTimer    = false;
            break;

        case 38:
            speedLevel  = 5;
            threshold1  = 3000; threshold2 = 3500; threshold3 = 4000;
            spawnDelay  = 25;
            currentType = activeType = typeBeta;
            extraCount  = 7;
            hasTimer    = false;
            break;

        // Level 39 is the first typeBonus level. Unlike the typeNormal and typeTimed levels,
        // typeBonus levels pair timeLimit 60 with a nonzero spawnDelay, here 10.
        case 39:
            speedLevel  = 5;
            currentType = activeType = typeBonus;
            timeLimit   = 60;
            spawnDelay  = 10;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            hasTimer    = false;
            break;

        case 40:
            speedLevel  = 4;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 35;
            threshold1  = 7000; threshold2 = 9000; threshold3 = 11000;
            hasTimer    = false;
            break;

        case 41:
            speedLevel  = 5;
            currentType = activeType = typeCount;
            stageId     = 11;
            spawnDelay  = 20;
            threshold1  = 1250; threshold2 = 1750; threshold3 = 2250;
            hasTimer    = false;
            break;

        case 42:
            speedLevel  = 6;
            currentType = activeType = typeBeta;
            extraCount  = 3;
            spawnDelay  = 25;
            threshold1  = 1500; threshold2 = 2500; threshold3 = 3500;
            hasTimer    = false;
            break;

        case 43:
            speedLevel  = 7;
            currentType = activeType = typeAlpha;
            spawnDelay  = 15;
            extraLimit  = 5;
            threshold1  = 2500; threshold2 = 3750; threshold3 = 5000;
            hasTimer    = false;
            break;

        case 44:
            speedLevel  = 6;
            currentType = activeType = typeTimed;
            timeLimit   = 60;
            threshold1  = 750; threshold2 = 1000; threshold3 = 1250;
            stageId     = 12;
            hasTimer    = false;
            break;

        case 45:
            speedLevel  = 6;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 30;
            threshold1  = 1500; threshold2 = 2250; threshold3 = 3000;
            hasTimer    = false;
            break;

        case 46:
            speedLevel  = 6;
            currentType = activeType = typeCount;
            stageId     = 13;
            spawnDelay  = 25;
            threshold1  = 1000; threshold2 = 1500; threshold3 = 2000;
            hasTimer    = false;
            break;

        case 47:
            speedLevel  = 6;
            currentType = activeType = typeBeta;
            extraCount  = 5;
            spawnDelay  = 30;
            threshold1  = 2000; threshold2 = 2500; threshold3 = 3000;
            hasTimer    = false;
            break;

        case 48:
            speedLevel  = 7;
            currentType = activeType = typeAlpha;
            spawnDelay  = 20;
            extraLimit  = 10;
            threshold1  = 4500; threshold2 = 5500; threshold3 = 6500;
            hasTimer    = false;
            break;

        case 49:
            speedLevel  = 6;
            currentType = activeType = typeBonus;
            timeLimit   = 60;
            spawnDelay  = 20;
            threshold1  = 750; threshold2 = 1250; threshold3 = 1750;
            break;

        // From level 49 on, cases omit hasTimer and rely on resetState for false. Level 50's
        // spawnDelay of 40 is the largest in this table.
        case 50:
            speedLevel  = 5;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 40;
            threshold1  = 3000; threshold2 = 4000; threshold3 = 5000;
            break;

        case 51:
            speedLevel  = 7;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 20;
            threshold1  = 750; threshold2 = 1000; threshold3 = 1250;
            break;

        // Level 52 has the largest first threshold, 10000, and the largest extraLimit, 25.
        case 52:
            speedLevel  = 6;
            currentType = activeType = typeAlpha;
            spawnDelay  = 35;
            extraLimit  = 25;
            threshold1  = 10000; threshold2 = 10500; threshold3 = 11000;
            break;

        case 53:
            speedLevel  = 7;
            currentType = activeType = typeCount;
            spawnDelay  = 25;
            threshold1  = 750; threshold2 = 1000; threshold3 = 1250;
            stageId     = 14;
            break;

        case 54:
            speedLevel  = 6;
            timeLimit   = 60;
            currentType = activeType = typeTimed;
            stageId     = 15;
            threshold1  = 1000; threshold2 = 1250; threshold3 = 1500;
            break;

        case 55:
            speedLevel  = 6;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 35;
            threshold1  = 1750; threshold2 = 2500; threshold3 = 3250;
            break;

        case 56:
            speedLevel  = 7;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 25;
            threshold1  = 1000; threshold2 = 1250; threshold3 = 1500;
            break;

        case 57:
            speedLevel  = 7;
            currentType = activeType = typeAlpha;
            spawnDelay  = 25;
            extraLimit  = 15;
            threshold1  = 5000; threshold2 = 6000; threshold3 = 7000;
            break;

        // Level 58 ties level 18 for the smallest extraCount, 1, and pairs it with the top speed
        // 7.
        case 58:
            speedLevel  = 7;
            currentType = activeType = typeBeta;
            spawnDelay  = 20;
            threshold1  = 500; threshold2 = 750; threshold3 = 1000;
            extraCount  = 1;
            break;

        case 59:
            speedLevel  = 7;
            currentType = activeType = typeBonus;
            timeLimit   = 60;
            spawnDelay  = 20;
            threshold1  = 500; threshold2 = 750; threshold3 = 1000;
            break;
        }

        // Also runs for unknown level numbers, where it copies the reset value 0.
        activeType = currentType;
    }

    /**
     * Fills the state for bonus levels 0 to 19; as in loadLevel, other numbers leave everything
     * reset. Every case here leaves hasTimer false and uses thresholds 500, 1000 and 1500, so
     * bonus levels differ only in speed, spawn delay, time limit and type settings.
     */
    public static void loadBonusLevel(int level) {
        resetState();

        // Speed rises through the table: 4 for bonus levels 0 to 4, 5 for levels 5 to 9 and 13, 6
        // for levels 10 to 14 other than 13, and 7 for levels 15 to 19.
        switch (level) {
        case 0:
            speedLevel  = 4;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            spawnDelay  = 10;
            currentType = 0;  activeType = 0;
            hasTimer    = false;
            speedLevel  = 4;
            break;

        // Bonus stage ids continue after the regular table's 15, starting here with 16.
        case 1:
            speedLevel  = 4;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            spawnDelay  = 25;
            stageId     = 16;
            activeType  = currentType = typeCount;
            hasTimer    = false;
            break;

        case 2:
            speedLevel  = 4;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            spawnDelay  = 20;
            extraLimit  = 40;
            activeType  = currentType = typeAlpha;
            hasTimer    = false;
            break;

        case 3:
            speedLevel  = 4;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            spawnDelay  = 30;
            extraCount  = 20;
            activeType  = currentType = typeBeta;
            hasTimer    = false;
            break;

        // Only currentType is set; the copy at the end gives activeType typeBonus as well.
        case 4:
            speedLevel  = 4;
            spawnDelay  = 30;
            timeLimit   = 60;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            currentType = typeBonus;
            hasTimer    = false;
            break;

        case 5:
            speedLevel  = 5;
            spawnDelay  = 15;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            currentType = 0;
            hasTimer    = false;
            break;

        case 6:
            speedLevel  = 5;
            spawnDelay  = 25;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            // Here too only currentType is set, with stageId 17.
            currentType = typeCount;
            stageId     = 17;
            hasTimer    = false;
            break;

        case 7:
            speedLevel  = 5;
            spawnDelay  = 15;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            extraLimit  = 30;
            activeType  = currentType = typeAlpha;
            hasTimer    = false;
            break;

        // A spawnDelay of 3 is the smallest nonzero delay in either table.
        case 8:
            speedLevel  = 5;
            spawnDelay  = 3;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            extraCount  = 10;
            activeType  = currentType = typeBeta;
            hasTimer    = false;
            break;

        case 9:
            speedLevel  = 5;
            timeLimit   = 60;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            activeType  = currentType = typeTimed;
            stageId     = 18;
            hasTimer    = false;
            break;

        case 10:
            speedLevel  = 6;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 40;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 11:
            speedLevel  = 6;
            activeType  = currentType = typeCount;
            stageId     = 19;
            spawnDelay  = 30;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 12:
            speedLevel  = 6;
            extraLimit  = 25;
            activeType  = currentType = typeAlpha;
            spawnDelay  = 35;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 13:
            speedLevel  = 5;
            extraCount  = 7;
            activeType  = currentType = typeBeta;
            spawnDelay  = 35;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 14:
            speedLevel  = 6;
            timeLimit   = 60;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            activeType  = currentType = typeTimed;
            stageId     = 20;
            hasTimer    = false;
            break;

        case 15:
            speedLevel  = 7;
            currentType = 0;
            activeType  = 0;
            spawnDelay  = 30;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 16:
            speedLevel  = 7;
            activeType  = currentType = typeCount;
            stageId     = 21;
            spawnDelay  = 20;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 17:
            speedLevel  = 7;
            extraLimit  = 25;
            activeType  = currentType = typeAlpha;
            spawnDelay  = 25;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            hasTimer    = false;
            break;

        case 18:
            speedLevel  = 7;
            activeType  = currentType = typeBeta;
            spawnDelay  = 25;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            extraCount  = 5;
            hasTimer    = false;
            break;

        case 19:
            speedLevel  = 7;
            activeType  = currentType = typeBonus;
            spawnDelay  = 25;
            threshold1  = 500; threshold2 = 1000; threshold3 = 1500;
            timeLimit   = 60;
            hasTimer    = false;
            break;
        }

        // As in loadLevel, activeType ends equal to currentType for every bonus level and for
        // unknown numbers.
        activeType = currentType;
    }
}
