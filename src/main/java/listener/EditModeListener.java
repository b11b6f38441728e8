package listener;

/**
 * Edit (multi-select) mode of a media list page, reported to the screen that hosts the page:
 * MyFilesFragment, MyPrivateFileFragment, TransferHomeFragment, LockMediaActivity and
 * TransferSelectFileActivity. Pages find it as their parent fragment or their activity.
 */
public interface EditModeListener {

    /**
     * The selection changed: whether every item is selected, and how many are.
     */
    void onSelectionChanged(boolean allSelected, int selectedCount);

    /**
     * The list was loaded: its item count, and the selection count kept across the reload.
     */
    void onItemCountChanged(int itemCount, int selectedCount);

    /**
     * The page finished its edit action (for example a confirmed delete), so edit mode ends.
     */
    void exitDeleteMode();
}
