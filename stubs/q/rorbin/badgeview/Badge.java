// Stand-in for q.rorbin.badgeview.Badge: a number badge's settings.
package q.rorbin.badgeview;

public interface Badge {

    Badge setBadgeBackgroundColor(int color);

    Badge setBadgeNumber(int badgeNumber);
}
