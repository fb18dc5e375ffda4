package app.coroutine;

import android.text.TextUtils;

import androidx.emoji2.text.p_2;
import androidx.emoji2.text.w_2;

public final class EmojiSequenceRule implements p_2 {
    public final int kind;
    public final String tag;

    public EmojiSequenceRule(String tag, int kind) {
        this.kind = kind;
        this.tag = tag;
    }

    @Override
    public Object a() {
        return this;
    }

    /**
     * Stops at the first span equal to tag and returns false; c keeps its low two bits, gains 4
     * and loses all higher bits. Any other span returns true.
     */
    @Override
    public boolean b(CharSequence charSequence, int start, int end, w_2 emoji) {
        if (TextUtils.equals(charSequence.subSequence(start, end), this.tag)) {
            emoji.c = (emoji.c & 3) | 4;
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Only kind 0 prints the tag, e.g. tag "abc" gives "<abc>"; other kinds use the default
        // Object text.
        switch (this.kind) {
            case 0:
                return "<" + this.tag + ">";
            default:
                return super.toString();
        }
    }
}
