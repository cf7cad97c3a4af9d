package valvonix.sg316;

import java.util.Comparator;

/**
 * Orders friends by the position of their names in the game screen's chat list.
 */
final class GoiRong_FriendOrderComparator implements Comparator
{
	@Override
	final public int compare(Object acc1, Object acc2)
	{
		GoiRong_MenuItem a1 = (GoiRong_MenuItem)acc1;
		GoiRong_MenuItem a2 = (GoiRong_MenuItem)acc2;
		
		// Both values lie between -1 and size - 1, so the subtraction cannot overflow. For
		// example, an absent name (-1) against index 4 gives -5, which puts the absent name first.
		return GoiRong_FriendSearchDialog.indexOfName(GoiRong_FriendOrderComparator.this.owner, a1.name)
		 - GoiRong_FriendSearchDialog.indexOfName(GoiRong_FriendOrderComparator.this.owner, a2.name);
	}

	final GoiRong_FriendSearchDialog owner;
	
	GoiRong_FriendOrderComparator(GoiRong_FriendSearchDialog panel)
	{
		this.owner = panel;
	}
	
}
