/*
 * Builds quality events through static factories. Each factory starts from create, which sets only
 * the type and the result kind, and then fills the fields that kind needs; any field it does not
 * set stays 0 or "". The overloads call one another. For example, the six-argument error factory
 * calls the four-argument one, which calls the two-argument one, which calls create, and each step
 * adds its own fields.
 */
package com.tencent.mtt.game.export.utils.info;

/**
 * One quality event of the game player (launch, login, pay, token refresh, menu ...), as handed
 * to GamePlayerStatistics. eventResult tells what kind of report it is.
 */
public class GameStatEventInfo {

    /**
     * Kinds of report stored in eventResult; each factory fixes one of them.
     */
    public static final int RESULT_SUCCESS = 0;
    public static final int RESULT_ERROR = 1;
    public static final int RESULT_TRIGGER = 2;
    public static final int RESULT_COST = 3;
    public static final int RESULT_OTHER = 4;

    public int eventType = 0;
    public int eventResult = 0;
    public int errorCode = 0;
    public int extraErrCode = 0;
    public int phase = 0;
    public int loginType = 0;
    public long cost = 0;
    public String expand = "";
    public String gameId = "";

    public GameStatEventInfo() {
    }

    /**
     * The only place eventType and eventResult are set by the factories, so each event gets
     * exactly one result kind.
     */
    private static GameStatEventInfo create(int eventType, int eventResult) {
        GameStatEventInfo info = new GameStatEventInfo();
        info.eventType = eventType;
        info.eventResult = eventResult;
        return info;
    }

    public static GameStatEventInfo createTriggerStatEvent(int eventType) {
        return create(eventType, RESULT_TRIGGER);
    }

    public static GameStatEventInfo createSuccessStatEvent(int eventType) {
        return create(eventType, RESULT_SUCCESS);
    }

    public static GameStatEventInfo createSuccessStatEvent(int eventType, int phase, long cost) {
        GameStatEventInfo info = create(eventType, RESULT_SUCCESS);
        info.phase = phase;
        info.cost = cost;
        return info;
    }

    /**
     * Reuses the phase-and-cost overload and then adds expand, so all three fields are filled.
     */
    public static GameStatEventInfo createSuccessStatEvent(int eventType, String expand, int phase,
            long cost) {
        GameStatEventInfo info = createSuccessStatEvent(eventType, phase, cost);
        info.expand = expand;
        return info;
    }

    public static GameStatEventInfo createErrorStatEvent(int eventType, int errorCode) {
        GameStatEventInfo info = create(eventType, RESULT_ERROR);
        info.errorCode = errorCode;
        return info;
    }

    /**
     * Fills the extra error code and the expand text but leaves phase and cost at 0.
     */
    public static GameStatEventInfo createErrorStatEvent(int eventType, int errorCode,
            int extraErrCode, String expand) {
        GameStatEventInfo info = createErrorStatEvent(eventType, errorCode);
        info.extraErrCode = extraErrCode;
        info.expand = expand;
        return info;
    }

    /**
     * Has the same arity as the String overload above, and the type of the fourth argument picks
     * between them. For example, createErrorStatEvent(1, 2, 3, 4) widens 4 to a long and lands
     * here as phase 3, cost 4.
     */
    public static GameStatEventInfo createErrorStatEvent(int eventType, int errorCode, int phase,
            long cost) {
        GameStatEventInfo info = createErrorStatEvent(eventType, errorCode);
        info.phase = phase;
        info.cost = cost;
        return info;
    }

    /**
     * Fills every error field by stacking phase and cost on top of the four-argument overload.
     */
    public static GameStatEventInfo createErrorStatEvent(int eventType, int errorCode,
            int extraErrCode, String expand, int phase, long cost) {
        GameStatEventInfo info = createErrorStatEvent(eventType, errorCode, extraErrCode, expand);
        info.phase = phase;
        info.cost = cost;
        return info;
    }

    /**
     * A cost report has no error code; only phase and cost describe it.
     */
    public static GameStatEventInfo createCostStatEvent(int eventType, int phase, long cost) {
        GameStatEventInfo info = create(eventType, RESULT_COST);
        info.phase = phase;
        info.cost = cost;
        return info;
    }

    /**
     * Carries only a phase; cost and both error codes stay 0.
     */
    public static GameStatEventInfo createOtherStatEvent(int eventType, int phase) {
        GameStatEventInfo info = create(eventType, RESULT_OTHER);
        info.phase = phase;
        return info;
    }
}
