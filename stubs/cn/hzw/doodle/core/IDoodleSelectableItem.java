// Stand-in for Doodle (cn.hzw.doodle), which no reachable registry serves: an item the user can
// select; none of the pens here makes one.
package cn.hzw.doodle.core;

public interface IDoodleSelectableItem extends IDoodleItem {
}
