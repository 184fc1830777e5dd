package app.home;

/**
 * A notice's category; it picks the notice's icon in ActionListAdapter.
 */
public enum EventType {
    OTHER,
    CHALLENGE,
    LEADERBOARD,
    GAME,
    NEW_SCORE,
    DOWNLOAD,
    UPDATE,
    CAMPAIGN,
    CHATBOT,
    PLAYSTORE,
    WHATSAPP,
    YOUTUBE,
    SHARE
}
