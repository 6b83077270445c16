/*
 * Fills in notification fields with fallbacks and writes them to the log.
 */
package eu.calnoto.persal.receivers;

import eu.calnoto.persal.database.Logs;

public class NOTIFY {

    /**
     * The three arguments used by isEmpty and toString must be non-null, or a NullPointerException
     * follows.
     */
    public static void setNotify(String Title, String notificationText,
                                 String Vicontext, Boolean ongoing) {

        // Mapping Notification text if body is empty.
        String notloc = notificationText.isEmpty() ? Title : notificationText;
        // An empty icon context becomes "core"; an empty body takes the title.
        String vicontext = Vicontext.isEmpty() ? "core" : Vicontext;

        Notify(notloc, Title, vicontext,ongoing);
    }

    private static void Notify(String notificationtext, String title,
                               String icon, Boolean ongoing) {

        Logs.i( "2026 " + notificationtext + " " + title + " " + icon + " " +ongoing. toString()  );

    }


}
