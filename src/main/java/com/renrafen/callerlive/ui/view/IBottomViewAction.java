package com.renrafen.callerlive.ui.view;

/**
 * Both arrays hold view ids from the sheet's layout. null or empty means none.
 */
public interface IBottomViewAction
{
    /**
     * Gone items.
     *
     * @return the items to be gone
     */
    int[] goneItems();

    /**
     * Disable items.
     *
     * @return the items to be disabled
     */
    int[] disableItems();
}
