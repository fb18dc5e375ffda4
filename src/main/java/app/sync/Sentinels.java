package app.sync;

import app.coroutine.EmojiSequenceRule;

public abstract class Sentinels {
    /**
     * One shared instance; the name only labels it.
     */
    public static final EmojiSequenceRule noOwner = new EmojiSequenceRule("NO_OWNER", 0);
}
