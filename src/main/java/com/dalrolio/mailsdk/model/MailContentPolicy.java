/*
 * Holds static rules for when mail content is blanked or filled, and runs an action while content
 * is cleared on MailInfo objects. The run helpers change the passed mails in place. They set
 * content to "" before the action and put the saved strings back in a finally block, so callers
 * get the originals back even when the action throws. Another thread that reads the same mails
 * during the action sees the blanks.
 */
package com.dalrolio.mailsdk.model;

public final class MailContentPolicy {

    private MailContentPolicy() {
    }

    /**
     * A mail counts as new when it has at least two flags: ["a"] gives false and ["a","b"] gives
     * true. A null mail or null flags give false.
     */
    public static boolean isNewMail(MailInfo mail) {
        if (mail == null) {
            return false;
        }
        String[] flags = mail.getFlags();
        return flags != null && flags.length >= 2;
    }

    public static void runWithoutContent(MailInfo[] mails, Runnable action) {
        if (action == null) {
            return;
        }
        // With no mails there is nothing to blank, but the action still runs.
        if (mails == null || mails.length == 0) {
            action.run();
            return;
        }

        // Parallel to mails by index; slots for null mails stay null and are skipped again on
        // restore.
        String[] originalContents = new String[mails.length];
        for (int i = 0; i < mails.length; i++) {
            MailInfo mail = mails[i];
            if (mail == null) {
                continue;
            }
            originalContents[i] = mail.getContent();
            mail.setContent("");
        }

        try {
            // If the action assigns new content to a mail, the finally block overwrites it with
            // the saved original.
            action.run();
        } finally {
            for (int i = 0; i < mails.length; i++) {
                MailInfo mail = mails[i];
                if (mail == null) {
                    continue;
                }
                mail.setContent(originalContents[i]);
            }
        }
    }

    public static void runWithoutContentForNewMails(MailInfo[] mails, Runnable action) {
        if (action == null) {
            return;
        }
        if (mails == null || mails.length == 0) {
            action.run();
            return;
        }

        String[] originalContents = new String[mails.length];
        // Marks only the slots that were blanked, so mails that are not new keep whatever content
        // the action set.
        boolean[] shouldRestore = new boolean[mails.length];
        for (int i = 0; i < mails.length; i++) {
            MailInfo mail = mails[i];
            if (mail == null) {
                continue;
            }
            if (!isNewMail(mail)) {
                continue;
            }
            originalContents[i] = mail.getContent();
            mail.setContent("");
            shouldRestore[i] = true;
        }

        try {
            action.run();
        } finally {
            for (int i = 0; i < mails.length; i++) {
                if (!shouldRestore[i]) {
                    continue;
                }
                MailInfo mail = mails[i];
                if (mail == null) {
                    continue;
                }
                mail.setContent(originalContents[i]);
            }
        }
    }

    /**
     * True only for needContent=false and omitEnabled=true; the other three combinations give
     * false.
     */
    public static boolean blankNewMailOnNotify(boolean needContent, boolean omitEnabled) {
        return !needContent && omitEnabled;
    }

    /**
     * False only when both inputs are false.
     */
    public static boolean enterContentPipeline(boolean needContent, boolean omitEnabled) {
        return needContent || omitEnabled;
    }

    /**
     * Returns true when detail content should be filled, which requires needContentType and either:
     * 1) needContent=true (explicit full fetch)
     * 2) needContent=false and omitEnabled=true, but mail is not new
     */
    public static boolean fillMailContent(boolean needContent, boolean omitEnabled, boolean needContentType, boolean newMail) {
        // Trace: (false, true, true, true) skips this check and the next, then gives true &&
        // !true, which is false. (false, true, true, false) gives true.
        if (!needContentType) {
            return false;
        }
        if (needContent) {
            return true;
        }
        return omitEnabled && !newMail;
    }

    /**
     * Plain negation: true when content is not omitted.
     */
    public static boolean keepOriginalContentLogic(boolean omitContent) {
        return !omitContent;
    }
}
