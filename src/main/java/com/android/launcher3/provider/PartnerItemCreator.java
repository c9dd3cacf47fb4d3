package com.android.launcher3.provider;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProviderInfo;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import com.android.launcher3.LauncherAppState;
import com.android.launcher3.LauncherSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Places partner-configured shortcuts, folders and widgets into the launcher favorites table
 * through the content resolver. An occupancy grid per screen is loaded at construction and updated
 * as shortcuts, folders and widgets are placed. Later free-slot searches in the same instance
 * therefore skip those items.
 */
public class PartnerItemCreator extends HomeScreenItemCreator {

  private static final Uri MOTO_LAUNCHER_CONTENT_URI =
      LauncherSettings.Favorites.CONTENT_URI;
  public static final Uri MOTO_LAUNCHER_CONTENT_URI_WORSPACE =
      LauncherSettings.WorkspaceScreens.CONTENT_URI;

  /**
   * Launcher grid screen slots.
   * It's used to keep track of vacant slots and find a new one.
   */
  private class GridScreen {
    // Attributes

    /**
     * Columns Count
     */
    private int columnCount;

    /**
     * Rows Count
     */
    private int rowCount;

    /**
   * Occupied slots grid screen.
   * A true value means the slot is occupied.
   */
    private boolean[][] mSlots = null;

    // Constructors

    /**
     * Constructor
     *
     * @param xMax Column max number
     * @param yMax Row max number
     */
    public GridScreen(int xMax, int yMax) {
      this.columnCount = xMax;
      this.rowCount = yMax;
      // The first index is x: mSlots[x][y]. Callers pass numColumns as xMax and numRows as yMax.
      mSlots = new boolean[xMax][yMax];
    }

    // Public Methods

    /**
     * Sets occupied slot.
     *
     * @param x Column Position
     * @param y Row Position
     */
    public void setOccupiedSlot(int x, int y) {
      // Positions at or past the grid size are ignored instead of throwing.
      if (mSlots == null || mSlots.length <= 0 || x >= columnCount || y >= rowCount) {
        return;
      }
      mSlots[x][y] = true;
    }

    /**
     * Finds the next vacant cell.
     *
     * @param  startCell Start position to search
     * @return Next vacant cell or null if there is no vacant slot
     */
    public Cell findVacantCell(Cell startCell) {
      if (mSlots == null || mSlots.length <= 0 || !isCellValid(startCell)) {
        return null;
      }
      Cell cell = null;
      // Scans row by row from the start cell and stops at the first free slot; rows after the first
      // start at column 0. The returned copy keeps the start cell's screen index.
      for (int y = startCell.y; y < rowCount && cell == null; y++) {
        for (int x = y == startCell.y ? startCell.x : 0; x < columnCount && cell == null; x++) {
          if (mSlots[x][y] == false) {
            cell = new Cell(startCell);
            cell.x = x;
            cell.y = y;
          }
        }
      }
      return cell;
    }

    /**
     * Checks if the region is empty
     *
     * @param  cell initial cell
     * @param  spanX X Span
     * @param  spanY Y Span
     * @return true if region is empty, false otherwise.
     */
    public boolean isRegionEmpty(Cell cell, int spanX, int spanY) {
      boolean isEmpty = true;
      for (int x = cell.x; x < cell.x + spanX && x < columnCount && isEmpty; x++) {
        for (int y = cell.y; y < cell.y + spanY && y < rowCount && isEmpty; y++) {
          if (mSlots[x][y]) {
            isEmpty = false;
          }
        }
      }
      return isEmpty;
    }
  }

  /**
   * Launcher cell. It's used by cell searching methods. It represents a launcher cell.
   */
  private class Cell {
    // Attributes

    /**
     * X Position
     */
    public int x;
    /**
     * Y Position
     */
    public int y;
    /**
     * Index of current screen to search.
     * For example 0 - first screen, 1 - second screen, etc.
     */
    public int screenIndex;

    // Constructors

    /**
     * Constructor
     *
     * @param x X Position
     * @param y Y Position
     * @param screenIndex Screen Index
     */
    public Cell(int x, int y, int screenIndex) {
      this.x = x;
      this.y = y;
      this.screenIndex = screenIndex;
    }

    /**
     * Copy cell
     */
    public Cell(Cell cell) {
      this.x = cell.x;
      this.y = cell.y;
      this.screenIndex = cell.screenIndex;
    }

    // Public Methods

    /**
     * Checks if cell is valid. All values must be greater than or equal to 0.
     *
     * @return true if no property is negative, false otherwise.
     */
    public boolean isValid() {
      // Only a lower bound is checked. A position past the grid or a screen index past the loaded
      // screens still counts as valid.
      return x >= 0 && y >= 0 && screenIndex >= 0;
    }
  }

  /**
   * Folder item
   */

  private class Folder_Item {
    public String intent;
    public int itemType;
    public String title;
    public String icon_package;
    public String icon_resource;

    public Folder_Item(String intent, String title, int itemType, String icon_package, String icon_resource) {
      this.intent = intent;
      this.itemType = itemType;
      this.title = title;
      this.icon_package = icon_package;
      this.icon_resource = icon_resource;
    }
  }

  // Attributes

  /**
   * List of Launcher Screens. It's used to get screenID from a screenIndex.
   */
  private List<Integer> mScreenIds;

  /**
   * List of screens (hash map screenIndex, grid screen).
   */
  private Map<Integer, GridScreen> mScreens;

  // Constructors

  /**
   * Constructor
   *
   * @param   context Context
   */
  public PartnerItemCreator(Context context) {
    super(context);
    loadGridScreen();
  }

  // Public Methods

  /**
   * Create the application shortcuts.
   *
   * @param packageName Package Name.
   * @param cellX Row positon to be placed.
   * @param cellY Column position to be placed.
   * @param screen Page position to be placed.
   * @param forceToFreePosition Is it forced to be created?
   */
  public void createApplicationShortCut(String packageName, int cellX, int cellY, int screen,
      boolean forceToFreePosition) {
    Log.d("PartnerItemCreator", " Creating shortcuts for package: " + packageName);
    Intent intent = getLaunchIntent(packageName);
    String title = getTitle(packageName);
    Cell cell = new Cell(cellX, cellY, screen);
    createApplicationShortcut(intent, title, cell, forceToFreePosition);
  }

  /**
   * Create the Component shortcuts.
   *
   * @param packageName Package name
   * @param className Class Name or Action
   * @param cellX Row positon to be placed.
   * @param cellY Column position to be placed.
   * @param screen Page position to be placed.
   * @param icon_package Icon Package
   * @param icon_resource Icon Resource
   * @param forceToFreePosition Is it forced to be created?
   */
  public void createComponentShortcut(String packageName, String className,
      int cellX, int cellY, int screen, String icon_package, String icon_resource,
      boolean forceToFreePosition, int item_type) {

    Log.d(getTag(), " Creating shortcuts for component: " + className);
    Intent intent = getLaunchIntent(packageName, className);
    String title = getTitle(packageName, className);
    Cell cell = new Cell(cellX, cellY, screen);
    createComponentShortcut(intent, title, cell, icon_package, icon_resource,
        forceToFreePosition, item_type);
  }

  /**
   *  Creates an app widget and inserts it into Launcher
   *
   * @param providerPackageName App Package Name
   * @param providerClassName App Class Name
   * @param cellX X Position
   * @param cellY Y Position
   * @param screen Screen Index
   * @param spanX X Span
   * @param spanY Y Span
   */
  public void createAppWidget(String providerPackageName, String providerClassName, int cellX,
      int cellY, int screen, int spanX, int spanY) {
    ComponentName widgetComponent =
        new ComponentName(providerPackageName, providerClassName);
    // The full flattened form is what gets stored, and isWidgetInserted compares against it
    // exactly.
    String widgetProvider = widgetComponent.flattenToString();
    Log.d(getTag(), "create app widget provider: " + widgetComponent);

    // Only one instance per provider is placed. Any existing row with this provider stops the
    // call, wherever that row is.
    if (isWidgetInserted(widgetComponent)) {
      Log.d(getTag(), "Widget already on home screen!");
      return;
    }

    boolean isAvailable = false;
    int count = 0;
    // Each failed check waits 100 ms longer than the last: 0, 100, …, 1400 ms. That is at most 15
    // checks and about 10.5 seconds in total before giving up. The first retry sleeps 0 ms because
    // count starts at 0.
    do {
      isAvailable = isWidgetProviderAvailable(widgetComponent);
      if (!isAvailable) {
        Log.d(getTag(), "wait for " + widgetProvider + " to be available.");
        waitForDb(count * 100);
        count++;
      }
    } while (!isAvailable && count < 15);

    if (!isAvailable) {
      Log.w(getTag(), "Widget provider is unavailable");
      return;
    }

    Log.d(getTag(), "Widget provider is available");

    Cell cell = new Cell(cellX, cellY, screen);

    // Finds a cell where the widget can be allocated
    cell = findVacantCell(cell, spanX, spanY, true);

    // The fixed search keeps the requested cellX and cellY and only moves to later or newly added
    // screens.
    if (isCellValid(cell)) {
      int screenId = mScreenIds.get(cell.screenIndex);

      // Sets the widget's slots as occupied, so later shortcuts are not placed under it
      for (int x = cell.x; x < cell.x + spanX; x++) {
        for (int y = cell.y; y < cell.y + spanY; y++) {
          mScreens.get(cell.screenIndex).setOccupiedSlot(x, y);
        }
      }

      // Inserts information to the launcher DB to create the widget
      ContentValues values = new ContentValues();
      // CONTAINER_DESKTOP marks items placed directly on a screen, as getScreenSlots, both
      // deleteShortcut methods and the other inserts expect.
      values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
      // itemType 4 marks this row as a widget. Application shortcuts here use 0, and folders use
      // 2, which searchFolderID also filters on.
      values.put("itemType", 4);
      values.put("cellX", cell.x);
      values.put("cellY", cell.y);
      values.put("screen", screenId);
      values.put("spanX", spanX);
      values.put("spanY", spanY);
      values.put("appWidgetProvider", widgetProvider);

      Uri uri = mContext.getContentResolver().insert(
          getContentUri(),
          values);

      if (uri == null) {
        Log.e(getTag(), "ERROR: Not possible to insert widget in Launcher.");
      } else {
        Log.d(getTag(), "widget inserted: " + uri);
      }
    }
  }

  /**
   * Deletes the component shortcut.
   *
   * @param packageName Package name
   * @param className Class Name or Action
   *
   * The shortcut will be deleted if intent contains the component name on it.
   */
  public void deleteComponentShortcut(String packageName, String className) {
    Log.d(getTag(), "Deleting shortcut for component: " + className);
    ComponentName componentName = new ComponentName(packageName, className);
    String component = componentName.flattenToShortString();

    String selectionClause = "intent LIKE ? ";
    // The LIKE pattern matches every favorites row whose intent contains the short component
    // string. Rows on any screen and in any container, including folder contents, are deleted. The
    // in-memory grids cannot tell which slots were freed, so they are reloaded afterwards.
    String[] selectionArgs = {"%" + component + "%"};

    // Searches for the record and delete it
    int numRows = mContext.getContentResolver().delete(
        getContentUri(),
        selectionClause,
        selectionArgs);

    Log.i(getTag(), "Was shortcut for %" + component + "% deleted? " + (numRows > 0));

    // reloads grid screen table
    loadGridScreen();
  }

  /**
   * Deletes the component shortcut.
   *
   * @param packageName Package name
   * @param className Class Name or Action
   * @param x Row positon to be placed.
   * @param y Column position to be placed.
   * @param screen Page position to be placed.
   *
   * The shortcut will be deleted if intent contains the component name on it.
   */
  public void deleteComponentShortcut(String packageName, String className,
      int x, int y, int screen) {
    Log.d(getTag(), "Deleting shortcut for component: " + className);
    ComponentName componentName = new ComponentName(packageName, className);
    deleteShortcut(componentName, x, y, screen);

    // reloads grid screen table
    loadGridScreen();
  }

  /**
   *  update the component shortcut to Application shortcut .
   *
   * @param packageName Package name
   * @param className Class Name or Action
   * @param targetPackage
   */
  public void updateToApplicationShortcut(String packageName, String className, String targetPackage) {
    int _id = queryForShortcutID(packageName,className);
    updateToApplicationShortcut(_id,targetPackage);
  }
  /**
   *  update the component shortcut to Application shortcut .
   *
   * @param _id shortcut id
   * @param targetPackage
   */
  public void updateToApplicationShortcut(int _id, String targetPackage) {

    // The stored intent is rebuilt from the target package's launch component. The icon fields are
    // cleared to empty strings, and itemType is set to 0, the value insertApplicationShortcut
    // writes. A target package with no launch intent leaves the row unchanged.
    Intent launchIntent = getLaunchIntent(targetPackage);
    if (launchIntent == null) {
      Log.e("PartnerItemCreator", "updateToApplicationShortcut: Can't find targetPackage "
              + targetPackage);
      return;
    }
    ComponentName compName = launchIntent.getComponent();
    Intent intent = makeLaunchIntent(compName);
    String where = "_id = ?";
    String[] selectionArgs = {Integer.toString(_id)};

    Log.d("PartnerItemCreator","updateToApplicationShortcut targetPackage:" + targetPackage
            + " VPLIconID = " + _id + " intent = " + intent.toUri(0));
    try {
      ContentValues cv = new ContentValues();
        cv.put("iconPackage", "");
        cv.put("iconResource", "");
        cv.put("intent", intent.toUri(0));
        cv.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
        mContext.getContentResolver().update(getContentUri(), cv, where, selectionArgs);
    } catch (Exception e) {
      Log.e("PartnerItemCreator", "Exception saving icon", e);
    }
  }

  /**
   * update the component shortcut intent .
   *
   * @param packageName Package name
   * @param className Class Name or Action
   * @param targetPackage
   */
  public void updateShortcutAddTarget(String packageName, String className, String targetPackage) {

    int _id = queryForShortcutID(packageName,className);
    // -1 means no favorites row's intent contains the component.
    if(_id == -1){
      Log.e("PartnerItemCreator", "updateShortcut Add Target: Can't find packageName " + packageName
              + " className: " + className );
      return;
    }

    Intent intent = getLaunchIntent(packageName, className);
    // The extra becomes part of the stored intent URI. queryForShortcutID(String) parses it back
    // out to find this row.
    intent.putExtra("target_package",targetPackage);
    String where = "_id = ?";
    String[] selectionArgs = {Integer.toString(_id)};

    Log.d("PartnerItemCreator","updateShortcut Add Target: " + packageName
            + " Shortcut = " + _id + " intent = " + intent.toUri(0));
    try {
      ContentValues cv = new ContentValues();
      cv.put("intent", intent.toUri(0));
      mContext.getContentResolver().update(getContentUri(), cv, where, selectionArgs);
    } catch (Exception e) {
      Log.e("PartnerItemCreator", "Exception saving icon", e);
    }

  }

  /**
   * Create folder and add items in it
   *
   * @param folderTitle Folder Name
   * @param cellX Row positon to be placed.
   * @param cellY Column position to be placed.
   * @param screen Page position to be placed.
   * @param items JSON format items
   * @param forceToFreePosition Is it forced to be created?
   */
  public boolean createFolder(String folderTitle, int cellX, int cellY, int screen, String items, boolean forceToFreePosition) {
    Cell cell = new Cell(cellX, cellY, screen);

    if (forceToFreePosition && mScreens.get(cell.screenIndex) != null) {
      // Deletes current component following screen grid
      deleteShortcut(cell.x, cell.y, mScreenIds.get(cell.screenIndex));
    } else {
      // Gets next free slot on grid screen.
      cell = findVacantCell(cell, 1, 1, false);
    }

    if (isCellValid(cell)) {
      int screenId = mScreenIds.get(cell.screenIndex);

      // Sets current cell slot as occupied because a shortcut will be placed here
      mScreens.get(cell.screenIndex).setOccupiedSlot(cell.x, cell.y);

      // creates empty Folder
      insertEmptyFolder(folderTitle, cell.x, cell.y, screenId);
    }

    // get folder id
    int folder_id = searchFolderID(folderTitle, cell.x, cell.y, mScreenIds.get(cell.screenIndex));

    if (folder_id == -1)
      return  false;

    ArrayList<Folder_Item> folder_items = getFolderItems(items);

    // At least two items are required. getFolderItems returns null as soon as one item is
    // unresolvable, needs a permission or is already on the launcher. The empty folder row
    // inserted above is then deleted again.
    if (folder_items == null || folder_items.size() < 2) {
      mContext.getContentResolver().delete(getContentUri(), "_id = ?",
          new String[]{Integer.toString(folder_id)});
      return false;
    }

    // add Item in Folder
    int i = 0;
    for (Iterator<Folder_Item> iter = folder_items.iterator(); iter.hasNext(); ) {
      Folder_Item folder_Item = iter.next();
      insertFolderItem(folder_id, folder_Item,i);
      i++;
    }
    return true;
  }

  private ArrayList<Folder_Item> getFolderItems(String items){
    ArrayList<Folder_Item> arr_items= new ArrayList<>();

    try {
      JSONArray itemsArray = new JSONArray(items);
      for (int i = 0; i < itemsArray.length(); i++) {
        JSONObject inf_Array = itemsArray.getJSONObject(i);
        String packageName = inf_Array.getString("package_name");
        String className = inf_Array.getString("class_name");
        int itemType = inf_Array.getInt("itemType");
        // Both icon fields are optional; a missing key or a JSON null gives null.
        String iconPackage = inf_Array.isNull("iconPackage") ? null : inf_Array.getString("iconPackage");
        String iconResource = inf_Array.isNull("iconResource") ? null : inf_Array.getString("iconResource");
       Intent intent;
       // itemType 0 builds the package launch intent; any other type builds the explicit package
       // and class intent.
       if(itemType == LauncherSettings.Favorites.ITEM_TYPE_APPLICATION)
          intent = getLaunchIntent(packageName);
       else
          intent = getLaunchIntent(packageName, className);

        String title = getTitle(packageName, className);

        if (intent == null || TextUtils.isEmpty(title)) {
          Log.i("PartnerItemCreator", "FolderItem Create False, getfolderItems information are invalid ");
          return null;
        }

        if (!checkIfActivityDoesNotRequirePermission(intent)) {
          Log.w("PartnerItemCreator", "FolderItem Create False, Intent require permissions,it's not possible to create its ComponentShortcut.");
          return null;
        }

        if(isShortcutInserted(intent)){
          Log.i("PartnerItemCreator", "FolderItem Create False, Shortcut is exist, intent: " + intent);
          return null;
        }

        Folder_Item folder_item = new Folder_Item(intent.toUri(0), title, itemType, iconPackage, iconResource);
        arr_items.add(folder_item);
      }
    }
    catch (JSONException ex) {
      // A JSON error stops parsing but keeps the items read so far, unlike the checks above, which
      // discard the whole list.
      Log.i("PartnerItemCreator", "FolderItem Create False, JSONException " + ex.toString());
    }
    return arr_items;
  }

  @Override
  protected String getTag() {
    return "PartnerItemCreator";
  }

  @Override
  protected Uri getContentUri(){
    return MOTO_LAUNCHER_CONTENT_URI;
  }

  @Override
  protected Uri getContentWorkspaceUri(){
    return MOTO_LAUNCHER_CONTENT_URI_WORSPACE;
  }

  // Private Methods

  /**
   * Checks if the widget is installed (available).
   *
   * @param   widgetComponentName Widget Component Nam
   * @return  True if widget is available, false otherwise.
   */
  private boolean isWidgetProviderAvailable(ComponentName widgetComponentName) {
    boolean res = false;
    AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(mContext);
    if (widgetComponentName != null && appWidgetManager != null) {
      List<AppWidgetProviderInfo> widgets = appWidgetManager.getInstalledProviders();
      for (AppWidgetProviderInfo w : widgets) {
        if (w != null && widgetComponentName.equals(w.provider)) {
          res = true;
          break;
        }
      }
    }
    return res;
  }

  /**
   * Loads grid screen table.
   *
   * It maps all the launcher position already occupied, therefore it's possible to
   * find free slots.
   */
  private void loadGridScreen() {
    // Index i in mScreens corresponds to mScreenIds.get(i). Both are replaced together so the two
    // stay aligned.
    mScreenIds = getScreenIds();
    mScreens = new HashMap<Integer, GridScreen>();
    for (int i = 0; i < mScreenIds.size(); i++) {
      mScreens.put(i, getScreenSlots(mScreenIds.get(i)));
    }
  }

  /**
   * Builds GridScreen on the screen and occupies any item already installed.
   *
   * @param   screenId Screen id
   * @return  Grid Screen with empty and occupied slots.
   */
  private GridScreen getScreenSlots(int screenId) {
    // Launcher Grid screen dimension
    int xMax = LauncherAppState.getInstance(mContext).getInvariantDeviceProfile().numColumns;
    int yMax = LauncherAppState.getInstance(mContext).getInvariantDeviceProfile().numRows;

    GridScreen launcherScreen = new GridScreen(xMax, yMax);

    String selection = "screen = ? AND container = ?";

    String[] selectionArgs = {Integer.toString(screenId),
                                   Long.toString(LauncherSettings.Favorites.CONTAINER_DESKTOP)};

    // Only items placed directly on this screen are counted; folder contents take no slots.
    Cursor c = mContext.getContentResolver().query(
        getContentUri(),
        new String[]{"cellX",
            "cellY",
            "spanX",
            "spanY",
            "screen"},
        selection,
        selectionArgs,
        "cellX");

    if(c == null){
      Log.e(getTag(), "ERROR in getScreenSlots!!!");
      // A null grid is stored for this screen index. The forced placement paths check for it and
      // fall back to the free-slot search.
      return null;
    }

    if (c.moveToFirst()) {
      do {
        int xPos = c.getInt(c.getColumnIndex("cellX"));
        int yPos = c.getInt(c.getColumnIndex("cellY"));
        int spanX = c.getInt(c.getColumnIndex("spanX"));
        int spanY = c.getInt(c.getColumnIndex("spanY"));
        // Spans are clipped to the grid, so an item reaching past the edge marks only its in-grid
        // part.
        for (int x = xPos; (x < (xPos + spanX)) && x < xMax; x++) {
          for (int y = yPos; (y < (yPos + spanY)) && y < yMax; y++) {
            launcherScreen.setOccupiedSlot(x, y);
          }
        }
      }
      while (c.moveToNext());

    }
    c.close();

    return launcherScreen;
  }

  /**
   * Checks if the specified intent can be launched
   *
   * @Return true if the activity can be launched, false otherwise
   */
  private boolean checkIfActivityDoesNotRequirePermission(Intent intent) {
    // An activity that cannot be resolved also gives false, so items for packages with no matching
    // activity are never added.
    ResolveInfo info = mPackageManager.resolveActivity(intent, 0);

    if (info != null && info.activityInfo != null) {
      if (TextUtils.isEmpty(info.activityInfo.permission))
        return true;
      else
        return false;
    } else
      return false;
  }

  /**
   * Creates the shortcut on the Launcher DB.
   *
   * @param   intent Intent that will be used by the ApplicationShortcut
   * @param   title Title
   * @param   forceToFreePosition Specifies whether the shortcut have to occupy the cell slot
   *          contained on the cell param. The default behaviour is false and it looks for a
   *          free space to place the item.
   * @param   cell Where the shortcut will be placed.
   */
  private void createApplicationShortcut(Intent intent, String title, Cell cell,
      boolean forceToFreePosition) {

    if (intent == null || TextUtils.isEmpty(title) || !isCellValid(cell)) {
      Log.i("PartnerItemCreator", "ApplicationShortcut information are invalid,it's not possible to create it.");
      return;
    }

    if (!checkIfActivityDoesNotRequirePermission(intent)) {
      Log.w("PartnerItemCreator", "Intent require permissions,it's not possible to create its ApplicationShortcut.");
      return;
    }

    if(isShortcutInserted(intent)){
      Log.i("PartnerItemCreator", "There is a ApplicationShortcut to this intent: " + intent);
      return;
    }

    // The forced delete removes the database row at that cell. The slot already counts as occupied
    // in the grid, and it is marked again below. A screen index with no loaded grid falls back to
    // the free-slot search.
    if (forceToFreePosition && mScreens.get(cell.screenIndex) != null) {
      // deletes current component following screen grid
      deleteShortcut(cell.x, cell.y, mScreenIds.get(cell.screenIndex));
    } else {
      // gets next free slot on grid screen.
      cell = findVacantCell(cell, 1, 1, false);
    }

    if (isCellValid(cell)) {
      int screenId = mScreenIds.get(cell.screenIndex);

      // sets current cell slot as occupied because a shortcut will be placed here
      mScreens.get(cell.screenIndex).setOccupiedSlot(cell.x, cell.y);
      insertApplicationShortcut(intent, title, cell.x, cell.y, screenId);

      printDatabase();
    }
  }

  /**
   * Creates the shortcut on the Launcher DB.
   *
   * @param   intent Intent that will be used by the ComponentShortcut
   * @param   title Title
   * @param   forceToFreePosition Specifies whether the shortcut have to occupy the cell slot
   *          contained on the cell param. The default behaviour is false and it looks for a
   *          free space to place the item.
   * @param   icon_package Icon Package
   * @param   icon_resource Icon Resource
   * @param   cell Where the shortcut will be placed.
   */
  private void createComponentShortcut(Intent intent, String title, Cell cell, String icon_package,
                                       String icon_resource, boolean forceToFreePosition, int item_type) {
    if (intent == null || TextUtils.isEmpty(title) || !isCellValid(cell)) {
      Log.i("PartnerItemCreator", "ComponentShortcut information are invalid,it's not possible to create it.");
      return;
    }

    if (!checkIfActivityDoesNotRequirePermission(intent)) {
      Log.w("PartnerItemCreator", "Intent require permissions,it's not possible to create its ComponentShortcut.");
      return;
    }

    if(isShortcutInserted(intent)){
      Log.i("PartnerItemCreator", "There is a ComponentShortcut to this intent: " + intent);
      return;
    }

    if (forceToFreePosition && mScreens.get(cell.screenIndex) != null) {
      // deletes current component following screen grid
      deleteShortcut(cell.x, cell.y, mScreenIds.get(cell.screenIndex));
    } else {
      // gets next free slot on grid screen.
      cell = findVacantCell(cell, 1, 1, false);
    }

    if (isCellValid(cell)) {
      int screenId = mScreenIds.get(cell.screenIndex);

      // sets current cell slot as occupied because a shortcut will be placed here
      mScreens.get(cell.screenIndex).setOccupiedSlot(cell.x, cell.y);
      insertComponent(intent, title, cell.x, cell.y, screenId, icon_package, icon_resource, item_type);

      printDatabase();
    }
  }

  /**
   * Updates all grid screens adding a a new empty one.
   */
  private void addNewScreen() {
    // Launcher Grid screen dimension
    int xMax = LauncherAppState.getInstance(mContext).getInvariantDeviceProfile().numColumns;
    int yMax = LauncherAppState.getInstance(mContext).getInvariantDeviceProfile().numRows;
    int lastScreenIndex = mScreenIds.size() - 1;
    // The new screen id is the last id plus one, so ids [1, 2, 5] gain 6. Only the in-memory lists
    // change; nothing is written to the workspace screens table here. At least one screen must
    // already exist, which findVacantCell checks before calling this.
    mScreenIds.add(mScreenIds.get(lastScreenIndex) + 1);
    mScreens.put(mScreens.size(), new GridScreen(xMax, yMax)); // adds a new screen
  }

  /**
   * Finds the next vacant cell starting the search from the initial cell position.
   *
   * @param   startCell The cell that the search will start from.
   * @param   spanX X Span
   * @param   spanY Y Span
   * @param   isPositionFixed The position (cell) will be fixed and will not be moved
   * @return  The next vacant cell found (if any) or null if there is no vacant slot.
   */
  private Cell findVacantCell(Cell startCell, int spanX, int spanY, boolean isPositionFixed) {
    if (mScreenIds == null || mScreenIds.size() <= 0 || !isCellValid(startCell)) {
      return null;
    }

    // gets number of launcher screens.
    int screenCount = mScreenIds.size();
    boolean vacantCellFound = false;

    Cell vacantCell = new Cell(startCell);

    // searches for a vacant cell through launcher screens, starting from the initial screen
    // position (the one specified on parameter).
    for (int i = vacantCell.screenIndex; i < screenCount && !vacantCellFound; i++) {
      GridScreen gridScreen = mScreens.get(i);
      // A fixed position keeps x and y and tries the same region on each later screen. Only the
      // screen index moves.
      if (isPositionFixed) {
        vacantCellFound = gridScreen.isRegionEmpty(vacantCell, spanX, spanY);

        if (!vacantCellFound) {
          vacantCell.screenIndex++;
        }
      } else {
        Cell cell = gridScreen.findVacantCell(vacantCell);

        if (cell != null) {
          vacantCell = cell;
          vacantCellFound = true;
        } else {
          // If the current screen does not have vacant cells, then the search in
          // the next one will start from the [0,0] slot.
          vacantCell.screenIndex++;
          vacantCell.x = 0;
          vacantCell.y = 0;
        }
      }
    }

    // If there is no vacant cell, then a new empty screen has to be created.
    if (!vacantCellFound) {
      // The returned cell points at the one screen addNewScreen appends, so with 3 screens it is
      // index 3, even when the start index was past the last screen. In the fixed case x and y are
      // kept; otherwise they are 0,0, or the start cell's when no screen was searched.
      addNewScreen();
      vacantCell.screenIndex = mScreenIds.size() - 1;
    }

    return vacantCell;
  }

  /**
   * Inserts the application shortcut into the launcher database.
   */
  private void insertApplicationShortcut(Intent intent, String title, int cellX,
      int cellY, int screenId){
    ContentValues values = new ContentValues();
    String intentData = intent.toUri(0);

    values.put("intent", intentData);
    values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
    values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_APPLICATION);
    values.put("cellX", cellX);
    values.put("cellY", cellY);
    values.put("screen", screenId);
    values.put("spanX", 1);
    values.put("spanY", 1);
    values.put("title",title);
    Uri uri = mContext.getContentResolver().insert(
        getContentUri(),
        values);

    Log.i(getTag(), "was APPLICATION inserted in x: " + cellX + ", y: " + cellY + ", screen: " + screenId + "? " + (uri != null));
  }

  /**
   * Inserts the component shortcut into the launcher database.
   */
  private void insertComponent(Intent intent, String title, int cellX,
      int cellY, int screenId, String icon_package, String icon_resource, int item_type){

    ContentValues values = new ContentValues();
    String intentData = intent.toUri(0);

    values.put("intent", intentData);
    values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
    values.put("itemType",
        item_type);
    values.put("cellX", cellX);
    values.put("cellY", cellY);
    values.put("screen", screenId);
    values.put("spanX", 1);
    values.put("spanY", 1);
    values.put("title",title);
    values.put("iconPackage",icon_package);
    values.put("iconResource",icon_resource);
    Uri uri = mContext.getContentResolver().insert(
        getContentUri(),
        values);

    Log.i(getTag(), "was SHORTCUT inserted in x: " + cellX + ", y: " + cellY + ", screen: " + screenId + ", icon_package" + icon_package + ", icon_resource" + icon_resource + "? " + (uri != null));
  }

  /**
   * Insert empty folder into the launcher database.
   */
  private void insertEmptyFolder(String folderTitle, int cellX, int cellY, int screenId){
    ContentValues values = new ContentValues();


    values.put("container", LauncherSettings.Favorites.CONTAINER_DESKTOP);
    values.put("itemType", LauncherSettings.Favorites.ITEM_TYPE_FOLDER);
    values.put("cellX", cellX);
    values.put("cellY", cellY);
    values.put("screen", screenId);
    values.put("spanX", 1);
    values.put("spanY", 1);
    values.put("title", folderTitle);

    Uri uri = mContext.getContentResolver().insert(
            getContentUri(),
            values);

    Log.i(getTag(), "was Folder inserted in x: " + cellX + ", y: " + cellY + ", screen: " + screenId + "? " + (uri != null));
  }
  /**
   * Insert item into Folder.
   */
  private void insertFolderItem(int folder_id, Folder_Item folder_item, int rank) {
    ContentValues values = new ContentValues();
    values.put("container", folder_id);
    values.put("itemType", folder_item.itemType);
    // Rank is the item's 0-based position in the JSON array. Folder items carry the folder's _id
    // as container and no cell position.
    values.put("rank", rank);
    values.put("intent", folder_item.intent);
    values.put("title", folder_item.title);
    values.put("iconPackage", folder_item.icon_package);
    values.put("iconResource", folder_item.icon_resource);
    values.put("spanX", 1);
    values.put("spanY", 1);
    values.put("screen", 0);

    Uri uri = mContext.getContentResolver().insert(
            getContentUri(),
            values);

    Log.i(getTag(), "Folder inserted in x: " + folder_item.title + "? " + (uri != null));
  }

  /**
   * Search Folder ID
   */
  private int searchFolderID(String folderTitle, int cellX, int cellY, int screenId) {
    final String selection = "cellX = ? AND cellY = ? AND screen = ? AND itemType = ? AND title = ?";

    final String[] selectionArgs =
            new String[] {
                    Integer.toString(cellX),
                    Integer.toString(cellY),
                    Integer.toString(screenId),
                    Integer.toString(LauncherSettings.Favorites.ITEM_TYPE_FOLDER),
                    folderTitle
            };

    // Newest row first, so if several folders share title and position, the most recently inserted
    // one is used.
    Cursor resultCursor = mContext.getContentResolver().query(
            getContentUri(),
            new String[]{"_id"},
            selection,
            selectionArgs,
            "_id DESC");

    int itemid = -1;
    if (resultCursor != null) {
      int idIndex = resultCursor.getColumnIndexOrThrow("_id");
      if (resultCursor.getCount() > 0) {
        resultCursor.moveToFirst();
        itemid = resultCursor.getInt(idIndex);
        Log.i(getTag(), "FolderTitle: " + folderTitle + " _ID:" + itemid);
      }
      resultCursor.close();
    }

    return itemid;
  }

  /**
   * Deletes the shortcut from the launcher database.
   */
  private void deleteShortcut(int cellX, int cellY, int screenId) {
    String selectionClause = "cellX = ? AND cellY = ? AND screen = ? AND container = ?";

    String[] selectionArgs = {Integer.toString(cellX), Integer.toString(cellY),
                              Integer.toString(screenId),
                              Long.toString(LauncherSettings.Favorites.CONTAINER_DESKTOP)};

    // Searches for the record and delete it
    int numRows = mContext.getContentResolver().delete(
        getContentUri(),
        selectionClause,
        selectionArgs);

    Log.i(getTag(), "Shortcut deleted from position x: " + cellX + ", y: " + cellY + ", screen: "
        + screenId + ". Num of rows affected: " + numRows);
  }

  /**
   * Deletes the shortcut from the launcher database.
   */
  private void deleteShortcut(ComponentName componentName, int x, int y, int screen) {
    if (componentName == null) {
      Log.i(getTag(), "deleteShortcut: null ComponentName");
      return;
    }

    String selectionClause = "intent LIKE ? AND cellX = ? AND cellY = ? AND screen = ? AND container = ?";

    String component = componentName.flattenToShortString();

    String[] selectionArgs = {"%" + component + "%", Integer.toString(x), Integer.toString(y),
                              Integer.toString(screen), Long.toString(LauncherSettings.Favorites.CONTAINER_DESKTOP)};

    // Searches for the record and delete it
    int numRows = mContext.getContentResolver().delete(
        getContentUri(),
        selectionClause,
        selectionArgs);

    Log.i(getTag(), "Was shortcut for component:" + component + " deleted from position x: " + x
        + ", y: " + y + ", screen: " + screen + "? " + (numRows > 0));
  }

  /**
   * Checks if the shortcut is already in.
   *
   * @param  intent Intent to be searched.
   * @return true if the intent is duplicated in the database.
   */
  private boolean isShortcutInserted(Intent intent) {
    // A null intent or an empty URI is treated as not inserted.
    if (intent == null || TextUtils.isEmpty(intent.toUri(0))) {
      return false;
    }

    String intentUri = intent.toUri(0);

    String selection = "intent=?";
    // The match is on the exact toUri(0) string. An intent that differs only by an extra, such as
    // the target_package added by updateShortcutAddTarget, is not seen as a duplicate.
    String[] selectionArgs = new String[]{intentUri};

    // Searches on DB to check if intent is already there
    Cursor c = mContext.getContentResolver().query(
        getContentUri(),
        new String[]{"intent"},
        selection,
        selectionArgs,
        null);

    boolean result = false;
    if (c != null) {
      Log.d(getTag(), "Duplicate shortcuts found = " + c.getCount());
      if (c.getCount() > 0) {
        result = true;
      }

      c.close();
    }

    return result;
  }

  /**
   * Checks if the widget is already in.
   *
   * @param  componentName Widget name to be searched.
   * @return true if the component name is duplicated in the database.
   */
  private boolean isWidgetInserted(ComponentName componentName) {
    if (componentName == null) {
      return false;
    }

    String selection = "appWidgetProvider=?";
    String[] selectionArgs = new String[]{componentName.flattenToString()};

    // Searches on DB to check if widget is already there
    Cursor c = mContext.getContentResolver().query(
        getContentUri(),
        new String[]{"appWidgetProvider"},
        selection,
        selectionArgs,
        null);

    boolean result = false;
    if (c != null) {
      Log.d(getTag(), "Duplicate widgets found = " + c.getCount());
      if (c.getCount() > 0) {
        result = true;
      }

      c.close();
    }

    return result;
  }

  /**
   * Waits for the given number of milliseconds.
   * This method is used to wait for the DB to be available.
   */
  private void waitForDb(int miliseconds) {
    try {
      Thread.sleep(miliseconds);
    } catch (Exception e) {
    }
  }

  private List<Integer> getScreenIds() {
    String[] projection = new String[]{"_id"};
    // Ordering by screenRank makes index 0 the first screen. If the provider cannot be queried,
    // the list is empty; findVacantCell then returns null and nothing is placed.
    Cursor c = mContext.getContentResolver().query(
        getContentWorkspaceUri(),
        projection, null, null,
        "screenRank ASC");

    List<Integer> screenIds = new ArrayList<Integer>();
    if (c != null) {
      if (c.moveToFirst()) {
        do {
          screenIds.add(c.getInt(c.getColumnIndex("_id")));
        } while (c.moveToNext());
      }
      c.close();
    } else {
      Log.e(getTag(), "ERROR : Unable to access launcher Workspace DB!!!");
    }

    Log.d(getTag(), "Number of screens: " + screenIds.size());

    return screenIds;
  }

  public int queryForShortcutID(String app, String activity) {
    final String id = "_id";
    // A row matches when its stored intent contains the short flattened component as a substring.
    // With no sort order, the first matching row the provider returns wins. The result is -1 when
    // nothing matches or the query fails.
    String component = getLaunchIntent(app,activity).getComponent().flattenToShortString();
    final String[] projection = {
            id,"intent"
    };
    final String selection = null;
    final String[] selectionArgs = null;

    final String sortOrder = null;
    int resultID = -1;
    try {
      Cursor cr = mContext.getContentResolver().query(
              getContentUri(),
              projection,
              selection,
              selectionArgs,
              sortOrder
      );
      // No cursor means no match, so -1 is returned.
      if(cr == null){
        return -1;
      }
      if (cr.moveToFirst()) {
        do {
          final String intent = cr.getString(
                  cr.getColumnIndex("intent"));
          if( intent != null && intent.contains(component)){
            resultID = cr.getInt(cr.getColumnIndex(id));
            break;
          }
        }while (cr.moveToNext());
      }
      cr.close();
    }catch (Exception e){
      e.printStackTrace();
    }
    Log.d("PartnerItemCreator", "queryForShortcutID resultID = " + resultID);
    return resultID;
  }

  public int queryForShortcutID(String Target) {
    final String id = "_id";
    final String[] projection = {
            id,"intent"
    };
    final String selection = null;
    final String[] selectionArgs = null;

    final String sortOrder = null;
    int resultID = -1;
    try {
      Cursor cr = mContext.getContentResolver().query(
              getContentUri(),
              projection,
              selection,
              selectionArgs,
              sortOrder
      );
      if(cr == null){
        return -1;
      }
      if (cr.moveToFirst()) {
        do {
          final String intent = cr.getString(
                  cr.getColumnIndex("intent"));
          if( intent != null) {
            // A row whose intent fails to parse ends the whole scan through the catch below. Later
            // rows are then not checked, and -1 is returned.
            String target = Intent.parseUri(intent,0).getStringExtra("target_package");
            // The first row whose target_package equals Target exactly wins; the comparison is
            // case-sensitive.
            if (target != null && target.equals(Target)) {
              resultID = cr.getInt(cr.getColumnIndex(id));
              break;
            }
          }
        }while (cr.moveToNext());
      }
      cr.close();
    }catch (Exception e){
      e.printStackTrace();
    }
    Log.d("PartnerItemCreator", "queryForShortcutID resultID = " + resultID);
    return resultID;
  }
  // Debugging Methods

  /**
   * Debugging hook; currently does nothing.
   */
  private void printDatabase() {
  }

  // Cell validations

  /**
   * Checks if the cell instance is valid.
   * @param cell Cell to be tested.
   * @return True in case that cell is not null and valid, false otherwise.
   */
  public static boolean isCellValid(Cell cell) {
    if (cell != null && cell.isValid()) {
      return true;
    } else {
      return false;
    }
  }
}
