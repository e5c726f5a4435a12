/*
 * Holds the reader library's process-wide settings as public static fields, most of them mutable
 * defaults that other code reads directly, plus helpers that turn a Context into folders and files
 * on disk. Field initializers and the static blocks run once at class load in textual order, so a
 * flag initialized from another flag keeps the copied value even if the source flag is changed
 * later. Most path helpers derive from getProgramDataRoot unless a REQUEST_AS_* override applies.
 * lookupInitializeEnvironment bundles those paths with the display size, and metaDirPathForContent
 * turns that bundle into a per-document folder keyed by a hash of the document path. A lazily
 * opened settings file persists user choices: updateLocalSetting writes and commits one key, and
 * applyLocalSetting copies stored values back over the annotation, speech and toolbar fields.
 */
package udk.android.reader.env;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import java.io.File;
import java.util.Locale;

import udk.android.code.KeepName;
import udk.android.reader.pdf.InitializeEnvironment;
import udk.android.util.ConfigureFileManager;
import udk.android.util.DrawUtil;
import udk.android.util.LogUtil;
import udk.android.util.SystemUtil;
import udk.android.util.enc.HexStringUtil;

@KeepName
public class LibConfiguration
{
    // User log level
    public static final int USER_LOG_LEVEL_DEBUG = 20;
    public static final int USER_LOG_LEVEL_INFO = 30;
    public static final int USER_LOG_LEVEL_WARN = 40;
    public static final int USER_LOG_LEVEL_ERROR = 50;
    public static final int USER_LOG_LEVEL_FATAL = 60;
    public static final int USER_LOG_LEVEL_NONE = 99;
    /**
     * Current level, defaulting to NONE. The named levels rise in steps of 10 from DEBUG (20) to
     * FATAL (60), and NONE at 99 sits above all of them, so any added level has to keep this
     * ascending numeric order to fit between the existing ones.
     */
    public static int USER_LOG_LEVEL = USER_LOG_LEVEL_NONE;

    public static final int RESOURCE_VERSION = 13;

    public static final int COLOR_32_FOR_LINK = 0x22880055;

    public static final int COLOR_32_FOR_TEXTSELECTION = 0xFF3399FF;
    public static final float TEXTSELECTION_CURSOREVENT_SIZE_INCREASE_RATIO = 2.0f;
    /**
     * Values for CONTINUOUS_SCROLL_TYPE. They start at 1, so an int left at its default of 0
     * matches none of them.
     */
    public static final int CONTINUOUS_SCROLL_TYPE_NONE = 1;
    public static final int CONTINUOUS_SCROLL_TYPE_VERTICAL = 2;
    public static final int CONTINUOUS_SCROLL_TYPE_HORIZONTAL = 3;
    public static final int TEXT_SEARCH_THREAD_PRIORITY = 2;
    /**
     * Charset name used to hash document paths in metaDirPathForContent and to commit the settings
     * file in updateLocalSetting. Changing it can change the per-document meta folder names
     * computed for non-ASCII paths, so existing folders would no longer be found under the new
     * names.
     */
    public static final String SYSTEM_CHARSET = "UTF-8";
    public static final long RENDER_FRAMERATE = 16L;
    /**
     * Both stream buffer sizes are 1024 * 10 = 10240.
     */
    public static final int STREAM_OPEN_BUFFERSIZE = 1024 * 10;
    public static final int STREAM_READ_BUFFERSIZE = 1024 * 10;
    public static final long DOUBLETAB_ACCEPT_TIME = 300L;
    public static final long TRANSFORM_ACCEPT_TIME = 0L;
    public static final float ZOOM_ERROR_ENDURANCE = 100.0f;
    public static final float DESIRE_ZOOM_ERROR_ENDURANCE = 20.0f;

    public static final float FITTING_TOLERANCE = 2.0f;
    public static final int PARAGRAPH_FITING_AVAIL_HEIGHT_DIP = 30;

    public static final float PAGE_FOLDING_GRADIANT_AMOUNT = 20.0f;

    public static final float PAGE_FOLDING_TOLERANCE = 1f;

    public static final int SIGN_MAX_CONTENTS_LENGTH_KB = 6;

    public static final String LAST_MODIFIED_DATE = "2017.12.11.15.37";

    /**
     * 65536 is 64 * 1024.
     */
    public static final int FAST_URL_OPEN_BLOCK_SIZE = 65536;
    public static final boolean FAST_URL_OPEN_ONLY_FOR_SORTED = false;
    public static final int OPEN_HISTORY_LIMIT = 30;
    public static final int NAVIGATION_HISTORY_SAVE_MAX = 100;

    public static final boolean RENDER_FAILOVER = true;
    public static final boolean BITMAP_NATIVE_CACHING = true;

    public static final boolean ADJUST_FOR_TEXTREFLOW_HONEYCOMB_BUG = true;
    // Cursor image size
    public static final int SIZE_DIP_CURSOR = 16;

    /**
     * 0.01 is below ZOOM_MIN's default of 0.05, so this value cannot be mistaken for a zoom level
     * inside the default range.
     */
    public static final float ZOOM_NOT_INITED = 0.01f;
    /**
     * The text zoom range is 0.7 to 8.0, and its upper bound matches ZOOM_MAX's default of 8.0.
     */
    public static final float TEXT_ZOOM_MIN = 0.7f;
    public static final float TEXT_ZOOM_MAX = 8.0f;

    public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_NONE = 0;
    public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_ANNOTATION = 1;
    /**
     * Equals the highest UIVIEW_TOOLBAR_CURRENT_ENABLE_* value defined here, which is 1.
     */
    public static final int UIVIEW_TOOLBAR_CURRENT_ENABLE_MOD_MAX = 1;
    public static final int BOOKMARK_MANAGE_MODE_EXTERNAL = 0;
    public static final int BOOKMARK_MANAGE_MODE_INTERNAL = 1;

    /**
     * These open types count 1, 2 and 3 despite the hex notation. Because 0x3 equals 0x1 | 0x2,
     * they are distinct choices and cannot be combined as bit flags.
     */
    public static final int ANNOTATION_CONTENTS_OPENTYPE_ACTIVITY = 0x1;
    public static final int ANNOTATION_CONTENTS_OPENTYPE_POPUP = 0x2;
    public static final int ANNOTATION_CONTENTS_OPENTYPE_DIALOG = 0x3;
    public static final int SIZE_PIXEL_MAGNIFIER_BORDER = 5;
    public static final float ANNOTATION_FREETEXT_EXPAND_VERTICAL_ADJ = 1f;
    /**
     * When non-null, getProgramDataRoot returns this file as is, without the existence check that
     * getBookDir applies to its own override. Set it before the first path lookup, because
     * getLocalSettings caches a manager bound to whatever root it saw on its first call.
     */
    public static File REQUEST_AS_PROGRAM_DATA_ROOT = null;
    /**
     * getBookDir uses this override only if it exists and is a directory at the moment of the
     * call. Otherwise it falls back to the default library folder under the program data root.
     */
    public static File REQUEST_AS_BOOK_DIR = null;
    /**
     * getTempDir uses this override whenever it is non-null, even if it does not exist yet, and
     * then creates it with mkdirs.
     */
    public static File REQUEST_AS_TEMP_DIR = null;
    ////////////////////////////////////////////////////////////////////////////
    //DEFAULT CONFIGURE VALUES - BEGIN
    ////////////////////////////////////////////////////////////////////////////

    public static float DENSITY = 1f;
    public static float SCREEN_WIDTH = 0f;
    public static float SCREEN_HEIGHT = 0f;

    public static boolean DEBUGCONSOLE = true;
    public static boolean DEBUGDRAW = false;
    public static boolean DEBUGFLAG_NATIVE_LOOKUPED_BITMAP_BLUR = false;
    public static boolean DEBUGFLAG_PREDRAWANNOTATION_HIGHLIGHT = false;
    public static boolean READER_APP_CONTEXT_LIFECYCLE_OUTTER_MANAGE = false;
    public static boolean INFO_CLOSETIME_ALL_THREADS_STACK_TRACE = false;
    /**
     * These two flags together choose getProgramDataRoot's folder. With both true, the root is
     * <files dir>/<package name>. Turning the second flag off moves the root under the external
     * storage root. Turning the first flag off replaces the package name with a fixed default
     * folder name.
     */
    public static boolean USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME = true;
    public static boolean USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT = true;
    public static boolean INDEPENDENT_TEMP_DIR = true;
    /**
     * Evaluated once at class load from the running SDK level. Assigning the field later replaces
     * the platform check outright.
     */
    public static boolean DND_POSSIBLE = Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB; //Android 3.0

    public static boolean USE_SCRAP = false;
    public static boolean SCRAP_MAINTAIN_HISTORY = false;
    public static int SCRAP_THUMBNAIL_SIZE = 200;
    public static boolean SCRAP_DIM_UNSCRAPED_AREA = false;
    public static int COLOR32_AREASELECTION_DRAWING_STROKE = 0xFF33B5E5;
    public static int COLOR32_AREASELECTION_DRAWING_FILL = 0x4433B5E5;
	public static int COLOR32_AREASELECTION_DRAWING_OUT_FILL = 0x88888888;
    public static boolean USE_COLLABORATION = false;
    public static boolean USE_JAVASCRIPT = false;
    public static boolean XFDF_EXPORTTIME_DONT_LOOKUP_ANNOTATIONS_WITH_FASTOPEN = false;
    public static boolean XFDF_STAMP_INCLUDE_IMAGE_DATA = false;
    public static boolean INSTANT_DELETE_EMPTY_TYPEWRITER = true;
    public static boolean BETA_FREEHAND_DRAWING_CALLBACK_IN_DOUBLEPAGE_VIEWING = false;
    public static boolean URL_DOWNLOAD_OPEN_CANCELABLE = true;
    public static boolean ANNOTATION_FREETEXT_BOUNDS_DECREASABLE_FOR_TEXT_FIT = true;
    public static float NOZOOM_ANNOTATION_DEFAULT_ZOOMRATE = 1.3f;
    ////////////////////////////////////////////////////////////////////////////
    //ANNOTATION CONFIGURATION - BEGIN
    //ANNOTATION CONFIGURATION - BEGIN
    //ANNOTATION CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static int ANNOTATION_LOOKUP_WIDGET_FAILOVER_COUNT = 3;
    public static long ANNOTATION_LOOKUP_WIDGET_FAILOVER_TERM = 100;

    public static boolean USE_ANNOTATION = true;                      // Annotation System All Switch
    /**
     * This flag and the other flags initialized from USE_ANNOTATION copy its value once, when the
     * class loads. Setting USE_ANNOTATION to false afterwards leaves them true, so each dependent
     * flag must be switched off on its own.
     */
    public static boolean USE_ANNOTATION_HANDLE = USE_ANNOTATION;              // Annotation Handles
    public static boolean USE_ANNOTATION_CONTEXTMENU = USE_ANNOTATION;         // Annotation Context Menu All Switch
    public static boolean USE_ANNOTATION_ADD_CONTEXTMENU = false;              // Add Annotation Context Menu Switch (Advanced)
    public static boolean USE_ANNOTATION_OPEN = USE_ANNOTATION;                // Open -> Annotation Open
    public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_FREETEXT_ANNOTATION = true;             // Force use annotation open for free text annotation
    public static boolean FORCE_USE_ANNOTATION_OPEN_FOR_TEXT_ANNOTATION = true;                 // Force use annotation open for text annotation
    /**
     * 'USE_ANNOTATION && false' always evaluates to false. Enabling this feature means assigning
     * the field itself, because no value of USE_ANNOTATION can make the expression true.
     */
    public static boolean USE_ANNOTATION_REPLY = USE_ANNOTATION && false;                       // Use Reply Features in Annotation
    /**
     * Like the handle, menu and open flags above, the creation switches from here through the
     * textbox entry are fixed at class load from USE_ANNOTATION's value at that moment.
     */
    public static boolean USE_ANNOTATION_CREATE_HIGHLIGHT = USE_ANNOTATION;                     // Use Highlight Markup Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_UNDERLINE = USE_ANNOTATION;                     // Use Underline Markup Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_STRIKEOUT = USE_ANNOTATION;                     // Use Striketype Markup Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_FREEHAND = USE_ANNOTATION;                      // Use Freehand(Ink) Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_FILEATTACHMENT = USE_ANNOTATION && false;       // Use File Attachment Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_NOTE = USE_ANNOTATION;                          // Use Note Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_RECTANGLE = USE_ANNOTATION;                     // Use Rectangle Figure Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_OVAL = USE_ANNOTATION;                          // Use Oval Figure Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_LINE = USE_ANNOTATION;                          // Use Line Figure Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_TEXTBOX = USE_ANNOTATION;                       // Use TextBox Figure Annotation Creation
    /**
     * The 'false && USE_ANNOTATION' form short-circuits on the literal. These flags therefore
     * start false however USE_ANNOTATION is set.
     */
    public static boolean USE_ANNOTATION_CREATE_POLYGON = false && USE_ANNOTATION;                    // Use Polygon Figure Annotatino Creation
    public static boolean USE_ANNOTATION_ROTATION_POLYGON = false && USE_ANNOTATION;                  // Use Annotation Rotation for polygon
    public static boolean USE_ANNOTATION_ROTATION_EDIT_POLYGON = false && USE_ANNOTATION;      // Use Edit control for Annotation Rotation for polygon
    public static boolean USE_ANNOTATION_TYPEWRITER = false && USE_ANNOTATION;                        // Use Annotation Typewriter Using Switch
    /**
     * Depends on USE_ANNOTATION_TYPEWRITER, declared just above, which itself starts false, and is
     * also ANDed with a false literal. The field has to be assigned directly to become true.
     */
    public static boolean USE_ANNOTATION_CREATE_TYPEWRITER = USE_ANNOTATION_TYPEWRITER && false;      // Use Typewriter Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_IMAGE = false && USE_ANNOTATION;                      // Use Image Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_IMAGE_DRAW = false && USE_ANNOTATION;                 // Use Image Draw Annotation Creation
    public static boolean USE_ANNOTATION_CREATE_AUDIO_RECORD = false && USE_ANNOTATION;               // Use Audio Record Annotation Creation
    public static boolean USE_ANNOTATION_CONTENTS_PREVIEW = false && USE_ANNOTATION;                  // Use Annotation contents preview
    public static boolean USE_ANNOTATION_ALPHA_IN_COLORPICKER = false && USE_ANNOTATION;              // Use Annotation Alpha(background color transparency Available In COlorPicker)
    public static int ANNOTATION_CONTENTS_OPENTYPE = ANNOTATION_CONTENTS_OPENTYPE_DIALOG;       // Annotation Contents Open Type (Dialog, Popup, Activity)
    /**
     * Copies USE_ANNOTATION at class load. The three context-menu flags after it start false
     * regardless of USE_ANNOTATION.
     */
    public static boolean USE_ANNOTATION_CONTEXTMENU_DELETE = USE_ANNOTATION;                   // Enable "Delete" menu in Annotation Context menu
    public static boolean USE_ANNOTATION_CONTEXTMENU_PROPERTIES = false && USE_ANNOTATION;            // Enable "Properties" menu in Annotation Context menu
    public static boolean USE_ANNOTATION_CONTEXTMENU_FLATTEN = false && USE_ANNOTATION;               // Enable "Flatten All" menu in Annotation Context menu
    public static boolean USE_ANNOTATION_CONTEXTMENU_CANCEL = false && USE_ANNOTATION;                // Enable "Cancel" menu in Annotation Context menu
    public static boolean ANNOTATION_SELECTION_HIGHLIGHT = true;                 // Selected Annotation border outline highlighting
    public static boolean ANNOTATION_SELECTION_HIGHLIGHT_DASH = false;          // Selected Annotation border outline highlighting Dash Highlight
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_FREETEXT_ANNOTATION = true;

    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_INK_ANNOTATION = false;
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_HIGHLIGHT_ANNOTATION = false;
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_UNDERLINE_ANNOTATION = false;
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_STRIKEOUT_ANNOTATION = false;
    public static boolean UNUSE_ANNOTATION_CONTENTS_PREVIEW_FOR_TEXT_ANNOTATION = false;
    public static float SIZE_DIP_ANNOTATION_CONTENTS_PREVIEW_TEXTSIZE = 10.0f;                // Size of Annotation contents preview Text Size
    // Use Annotation List toolbar
    public static boolean USE_ANNOTATION_LIST_ON_TOOLBAR = false && USE_ANNOTATION;
    // all annotation immediately handling
    public static boolean SAVE_ANNOTATION_IMMEDIATELY = false;
    // select annotation after created
    public static boolean SELECT_ANNOTATION_AFTER_ADDED = true;
    public static boolean EXPORT_ANNOTATION_CONTENTS_AS_RICHTEXT = false;
    /**
     * Defaults to the Build.DEVICE string read at class load. applyLocalSetting replaces it with a
     * stored author name when the settings file has one.
     */
    public static String ANNOTATION_AUTHOR = android.os.Build.DEVICE;
    public static String ANNOTATION_FILEATTACHMENT_NAME = "Paperclip";
    public static int ANNOTATION_COLOR_FILEATTACHMENT = 0xFFF8CB6A;
    /**
     * The note name and color are among the values applyLocalSetting restores from the settings
     * file, using the defaults here only when a key is absent.
     */
    public static String ANNOTATION_NOTE_NAME = "Note";
    public static int ANNOTATION_COLOR_NOTE = 0xFFF8CB6A;
    /**
     * The freehand, figure, textbox and polygon colors and border widths that follow are all
     * restored by applyLocalSetting. Each field's current value is passed as the default, so these
     * literals only survive when the file lacks the key.
     */
    public static int ANNOTATION_COLOR_FREEHAND = 0xFF333333;
    public static float ANNOTATION_BORDERWIDTH_FREEHAND = 3f;
    public static int ANNOTATION_COLOR_FIGURE = 0xFFFF8800;
    /**
     * Each *_INNER_EXISTS flag is restored from the settings file next to its *_INNER color in
     * applyLocalSetting. After that call, both reflect the same stored state.
     */
    public static boolean ANNOTATION_COLOR_FIGURE_INNER_EXISTS = false;
    public static int ANNOTATION_COLOR_FIGURE_INNER = 0x0088FF;
    public static float ANNOTATION_BORDERWIDTH_FIGURE = 3f;
    public static int ANNOTATION_COLOR_TEXTBOX = 0xFFFF8800;
    public static boolean ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = false;
    public static int ANNOTATION_COLOR_TEXTBOX_INNER = 0x0088FF;
    public static float ANNOTATION_BORDERWIDTH_TEXTBOX = 3f;
    public static float ANNOTATION_FONTSIZE_TEXTBOX = 12f;
    public static int ANNOTATION_COLOR_HIGHLIGHT = 0xFFFFFF00;
    public static int ANNOTATION_COLOR_UNDERLINE = 0xFF333333;
    public static int ANNOTATION_COLOR_STRIKEOUT = 0xFF333333;
    public static int ANNOTATION_CONTENTS_PREVIEW_LIMIT = 200;
    public static int ANNOTATION_COLOR_POLYGON = 0xFFFF8800;
    public static float ANNOTATION_BORDERWIDTH_POLYGON = 3f;
    public static boolean ANNOTATION_COLOR_POLYGON_INNER_EXISTS = false;
    public static int ANNOTATION_COLOR_POLYGON_INNER = 0x0088FF;
    public static int SIZE_DIP_ANNOTATION_CONTEXTMENU_AREA_TOP_MARGIN = 0;
    public static boolean ANNOTATION_AUTHOR_EDITABLE = true;
    public static boolean ANNOTATION_AUTHOR_VISIBLE = true;
    public static Bitmap.Config ANNOTATION_IMAGE_DRAW_BITMAPCONFIG = Bitmap.Config.ARGB_8888;
    public static boolean ANNOTATION_IMAGE_DRAW_USE_SPENSDK_IF_POSSIBLE = false;    // Use SPen Annotation Curve and (BitmapConfig Switching Tool)

    public static boolean SUPPORT_INOTE = false;    //Galaxy Note Series Support Env

    public static boolean SUPPORT_HEBREW = true;             //Hebrew Support
    public static boolean PALM_REJECTION = false;
    public static boolean PAGEMOVE_WITH_PALM_REJECTION = false;
    public static boolean ADJUST_MARKED_AREA_FOR_TEXT = false;
    public static long ANNOTATION_APPEARENCE_UPDATE_REQ_POOLING_TERM = 200;

    public static boolean PAGE_CHANGE_TRY_TIME_LOOKUP_ANNOTATION = true;

    public static boolean ANNOTATION_LIST_MENU_COLLAPSE = true;

    /**
     * 'USE_ANNOTATION && true' simply copies USE_ANNOTATION's value at class load.
     */
    public static boolean USE_ANNOTATION_LIST_EXPORT = USE_ANNOTATION && true;

    public static boolean ANNOTATION_EXPORT_FORCE_NM_GENERATION = true;

    public static int ANNOTATION_CLEAR_TOLERANCE = 30;

    public static boolean USE_ANNOTATION_PAGE_ACTION_BY_OBJECT = false;

    public static float USE_ANNOTATION_PAGE_ACTION_BY_OBJECT_AMOUT = 0.7f;

    public static boolean USE_ANNOTATION_TAPPED_EFFECT_ADVANCED = false;

    public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW = true;

    public static boolean USE_COMBO_WIDGET_DISPLAY_ARROW_ADVANCED = false;

    public static boolean USE_FREE_TEXT_ANNOTATION_HINT = false;

    ////////////////////////////////////////////////////////////////////////////
    //MULTIMEDIA CONFIGURATION
    //MULTIMEDIA CONFIGURATION
    //MULTIMEDIA CONFIGURATION
    ////////////////////////////////////////////////////////////////////////////

    public static boolean ADVANCED_MULTIMEDIA_HANDLE = false;
    public static boolean MEDIA_V2 = true;
    public static boolean USE_MEDIA_CONTROL_TOOLBAR = true;
    public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_OPTION = true;
    public static boolean USE_MEDIA_CONTROL_TOOLBAR_WITH_TEXT_HIGHLIGHT = false;
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR = false;
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_DRAG_DROP = false;
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_VIDEO = false;
    public static boolean USE_MEDIA_ADVANCED_CONTROL_TOOLBAR_FOR_SOUND = false;
    public static boolean MEDIA_ALL_CLOSE_WHEN_PAGE_CHNAGE = false;
    public static boolean SUPPORT_BGM = false;
    public static boolean USE_BGM = true;
    public static boolean USE_SINGLE_EACH_MEDIA_HANDLE = false;
    public static boolean USE_MULTIPLE_MEDIA_HANDLE = false;
    public static boolean USE_MEDIA_SUBTITLE_AUTO_SCROLL = false;
    public static boolean USE_MEDIA_EXTERN_RESOURCE = false;
    public static String DEFAULT_MEDIA_EXTERN_RESOURCE_PREFIX = "replace://";
    ////////////////////////////////////////////////////////////////////////////
    //DYNAMIC BEHAVIOR CONFIGURATION
    //DYNAMIC BEHAVIOR CONFIGURATION
    //DYNAMIC BEHAVIOR CONFIGURATION
    ////////////////////////////////////////////////////////////////////////////

    public static boolean USE_IN_PDF_DOWNLOAD = false;
    public static String DEFAULT_IN_PDF_DOWNLOAD_PATH = null;
    public static boolean USE_IN_PDF_LEFT_TOP_ALIGN = false;
    public static boolean USE_SYNC_CONCURRENT_ANIMATION_OBJECT = false;
    public static boolean USE_MUTIT_SURFACEVIEW_WITH_ZORDER = true;
    public static boolean USE_LINK = true;
    /**
     * Both link action flags copy USE_LINK at class load. Turning USE_LINK off later does not turn
     * them off.
     */
    public static boolean USE_DEFAULT_LINK_ACTION = USE_LINK;
    public static boolean USE_DEFAULT_LINK_ACTION_LAUNCH_EXTERN = USE_LINK;
    public static boolean LINK_HIGHLIGHT = true;
    public static boolean LINK_INDICATE = true;
    public static boolean USE_PRESENTER_MODE = false;
    /**
     * Copies USE_PRESENTER_MODE at class load. USE_PAGE_TRANSFORM_PUNCH below copies
     * USE_PAGE_TRANSFORM the same way, so each must be changed directly once the class is loaded.
     */
    public static boolean USE_PRESENTER_AUTO_ZOOM = USE_PRESENTER_MODE;

    public static boolean USE_PAGE_TRANSFORM = false;
    public static boolean USE_PAGE_TRANSFORM_PUNCH = USE_PAGE_TRANSFORM;

    public static boolean USE_NATIVE_IMAGE_STREAM_FOR_ALPHA = true;
    public static boolean USE_NATIVE_IMAGE_STREAM_FOR_RGB = true;
    public static boolean USE_FAST_IMAGE_COMPRESS = false;
    ////////////////////////////////////////////////////////////////////////////
    //FORMFIELD CONFIGURATION - BEGIN
    //FORMFIELD CONFIGURATION - BEGIN
    //FORMFIELD CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static boolean USE_FORM = true;                          // Formfield(Widget) All Switch
    public static boolean FORM_RADIOFIELD_TOGGLE_ENABLE = true;     // Use Formfield(RadioField) Toggle
    public static boolean FORM_PUSH_PRE_AFFECT = true;              // Use Formfield(Push) action pre execute of User Action.
    public static boolean FORMDATA_XML_INCLUDE_IMAGE_BUTTON_FIELD_DATA = false;                // Import/Export formdata include imagebutton field
    public static boolean ENABLE_FORMFIELD_TAP_ACTION = true;   // Use Tap action
    public static boolean SAVE_FORMFIELD_IMMEDIATELY = false;   // Save formfield(or encrypt) immediately
    public static int COLOR_32_FORMFIELD_REQUIRED = 0x33AD4B0A;
    public static int COLOR_32_FORMFIELD = 0x33059D7B;
    public static boolean FIELDWORK_NEW_HANDLE = true;
    /**
     * Default font path for form field input. The static block below replaces it when the default
     * locale's language is Korean.
     */
    public static String FORM_FIELD_INPUT_FONT_PATH = "/system/fonts/DroidSansFallback.ttf";

    static {
        // Korean locale uses the Nanum font from the resource fonts directory
        try {
            // Compares only the language code, so a ko_KR default matches Locale.KOREAN's "ko".
            // Any Throwable here is swallowed without logging, and the default font path stays in
            // place.
            if (Locale.KOREAN.getLanguage().equals(Locale.getDefault().getLanguage())) {
                // Unlike the absolute default, this value starts with a %Fonts% token instead of a
                // filesystem root.
                FORM_FIELD_INPUT_FONT_PATH = "%Fonts%/NanumGothic.ttf";
            }
        } catch (Throwable e) {
        }
    }

    public static boolean DONT_HIGHLIGHT_READ_ONLY_FIELD = true;
    public static boolean ROUNDED_FORMAT_VALUE = false;

    public static boolean ADVANCED_FORMDATA_IMPORT_NOTIFY = true;

    public static long PEN_MAX_CONTENTS_LENGTH_BYTE = 0;
    public static boolean USE_FORMFILD_LOOKUP_SORT = true;
    public static boolean USE_EXPORT_CDATA_IMAGE = false;


    ////////////////////////////////////////////////////////////////////////////
    //Signature(Entrust/NPKI)
    //Signature(Entrust/NPKI)
    //Signature(Entrust/NPKI)
    ////////////////////////////////////////////////////////////////////////////

    public static boolean USE_SIGNATURE_TOOLKIT = false;
    public static boolean USE_SIGNATURE_NPKI = false;
    public static boolean USE_SIGNATURE_INNER_HANDLING = false;

    ////////////////////////////////////////////////////////////////////////////
    //Quiz(Edu)
    //Quiz(Edu)
    //Quiz(Edu)
    ////////////////////////////////////////////////////////////////////////////

    public static boolean EDUPDF_AUTODETECT = false;
    public static boolean USE_QUIZ = true;
    /**
     * The QUIZ_* flags from here through QUIZ_DRAWING_CORRECTOPTION_AS_BITMAP each copy USE_QUIZ
     * once at class load, so they all start true. Changing USE_QUIZ afterwards does not reach
     * them.
     */
    public static boolean QUIZ_DRAGGABLE = USE_QUIZ;
    public static boolean QUIZ_CONTENTS_OPENTIME_PRE_SERVE = USE_QUIZ;
    public static boolean QUIZ_SAVE_TOGGLELAYER_STATE = USE_QUIZ;
    public static boolean QUIZ_SHOW_ANSWER_FOR_ONLY_INCORRECT = USE_QUIZ;
    public static boolean QUIZ_SHOW_PROCESSING_DIALOG = USE_QUIZ;

    public static boolean QUIZ_DRAWING_MARK_AS_BITMAP = USE_QUIZ;
    public static boolean QUIZ_DRAWING_CORRECTOPTION_AS_BITMAP = USE_QUIZ;
    public static boolean AUDIO_PLAY_WITH_TEXT_HIGHLIGHT = true;
    public static boolean AUDIO_PLAY_WITH_TEXT_HIGHLIGHT_SUBTITLE_ONLY = false;
    public static boolean PROGRESSIVE_IN_AUDIO_PLAY_WITH_TEXT_HIGHLIGHT = false;
    public static int AUDIO_TEXT_HIGHLIGHT_COLOR = 0xFF05FDE6;
    public static boolean AUDIO_TEXT_HIGHLIGHT_AS_MULTIPLY = true;
    public static boolean USE_COLUMNFIT = true;
    public static float COLUMN_FITTING_PADDING = 2f;
    public static boolean COLUMN_FITTING_WITH_ROTATION = true;
    public static boolean USE_TOOLBAR_ITEM_FOR_SCROLL_LOCK_DEACTIVATE = true;
    public static boolean CONTINUOUS_SCROLL_SEAMLESS_BLOCK_PAGE_OVERSCROL_WITH_CASE_VERTICAL = true;
    public static boolean CONTINUOUS_SCROLL_SEAMLESS = false;
    /**
     * Holds one of the CONTINUOUS_SCROLL_TYPE_* values declared near the top. The default is
     * vertical (2).
     */
    public static int CONTINUOUS_SCROLL_TYPE = CONTINUOUS_SCROLL_TYPE_VERTICAL;
    /**
     * Base gap returned by the CONTINUOUS_SCROLL_PAGE_TERM method of the same name. When seamless
     * scrolling is off and the flag below is on, half of any amount by which the page height
     * exceeds the view height is added to it.
     */
    public static float CONTINUOUS_SCROLL_PAGE_TERM = 5f;
    public static boolean CONTINUOUS_SCROLL_PAGE_TERM_AUTO = false;
    public static float CONTINUOUS_SCROLL_SENSITIVITY = 0.3f;
    public static boolean CONTINUOUS_SCROLL_DISABLE_WITH_COLUMNFITTING = true;

    public static boolean USE_SCROLLBAR = false;
    public static boolean USE_ALWAYS_VISIBLE_SCROLLBAR = false;
    public static boolean USE_IN_PDF_SCROLLBAR = false;
    public static int DEFAULT_SCROLLBAR_WIDTH_DIP = 10;
    public static int DEFAULT_SCROLLBAR_BACKGROUND_COLOR = 0xAACCCCCC;
    public static int DEFAULT_SCROLLBAR_THUMB_COLOR = 0xAA444444;
    public static int DEFAULT_SCROLLBAR_HIDE_DELAY = 1000;
    public static boolean USE_BANNER_VIEW = false;
    public static boolean USE_IMAGESELECTION = false;
    public static boolean USE_TEXTSELECTION = true;
    /**
     * Copies USE_TEXTSELECTION at class load, so disabling text selection later leaves default
     * copy enabled unless it is also cleared.
     */
    public static boolean USE_TEXTFUNCTION_DEFAULT_COPY = USE_TEXTSELECTION;
    public static int SIZE_PX_CURSOR = 16;
    public static int COLOR_32_FOR_VOICEREADING = 0x55004400;
    public static boolean USE_TEXTSELECTION_MAGNIFIER = false;
    public static float SIZE_DIP_MAGNIFIER_WIDTH = 200f;
    public static boolean CACHING_PARAM_ENCRYPT_ALWAYS = true;
    /**
     * When true, most EX_* cache getters further down return 0 instead of their configured values.
     * EX_STREAM_OPEN_CACHESIZE_MB returns a fixed 200 in that case.
     */
    public static boolean OPEN_METHOD_NO_CACHING = false;
    ////////////////////////////////////////////////////////////////////////////
    //CACAHING BEHAVIOR CONFIGURATION - BEGIN
    //CACAHING BEHAVIOR CONFIGURATION - BEGIN
    //CACAHING BEHAVIOR CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static long FILECACHE_STORAGE_FREESPACE_LIMIT_MB = 200;
    public static int STREAM_OPEN_CACHESIZE_MB = 100;
    public static int CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB = 200;
    public static int CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT = 20000;
    public static int CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB = 20;
    public static int CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB = 1000;
    public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT = 30;
    public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB = 20;
    public static int CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB = 300;
    public static int CACHING_PARAM_STREAM_CACHE_SIZE_CNT = 60;
    public static int CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB = 100;
    public static int CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB = -1;
    public static boolean CACHING_TILE_STARTADJ = true;
    ////////////////////////////////////////////////////////////////////////////
    //RENDERDATA MANAGE CONFIGURATION - BEGIN
    //RENDERDATA MANAGE CONFIGURATION - BEGIN
    //RENDERDATA MANAGE CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static boolean FAST_URL_OPEN_USE_TEMP_DOC = false;

    public static boolean RENDERDATA_MAANGE_JOIN_FINALIZE = false;
    /**
     * The two timeouts evaluate to 5000 and 30000.
     */
    public static long PROHIBIT_USER_INTERACTION_TIMEOUT = 5 * 1000;
    public static long HIGH_PRIORITY_WORKING_THAN_RENDER_TIMEOUT = 30 * 1000;

    public static String PDFVIEW_INNER_FACTORY_CLASS = null;
    public static boolean RENDER_WITH_SURFACEVIEW = true;
    public static boolean SWITCH_INNER_SURFACE_WITH_REGENERATE = true;
    public static boolean RENDER_WITH_PARSER_LIBRARY_MULTITHREAD = true;
    public static boolean RENDER_PAGEBOX = false;

    public static boolean PRIDICTION_LAST_ZOOMING_STATE = false;
    public static int RENDER_DEFINITION_R = 0xFF;
    public static int RENDER_DEFINITION_G = 0xFF;
    public static int RENDER_DEFINITION_B = 0xFF;
    ////////////////////////////////////////////////////////////////////////////
    //RENDERING BEHAVIOR CONFIGURATION - BEGIN
    //RENDERING BEHAVIOR CONFIGURATION - BEGIN
    //RENDERING BEHAVIOR CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static boolean DOUBLE_PAGE_VIEWING = false;
    /**
     * 'DOUBLE_PAGE_VIEWING && false' always evaluates to false. Setting DOUBLE_PAGE_VIEWING cannot
     * enable this flag, so it must be assigned directly.
     */
    public static boolean USE_DOUBLE_PAGE_VIEWING = DOUBLE_PAGE_VIEWING && false;
    public static boolean DOUBLE_PAGE_COVER_EXISTS = true;
    public static int DIRECT_INPUT_CURSOR_BLINK_TERM = 50;
    public static boolean DIRECT_INPUT_CURSOR_BLINK = true;
    public static boolean TRY_RENDER2BITMAP = true;
    public static boolean OTHERPAGE_TILEWORK = false;
    public static boolean LQ_PRERENDER = true;
    public static boolean LQ_PRERENDER_IN_FASTOPEN = false;
    public static int LQ_PAGEIMAGE_PREPARE_WORKCOUNT_FORWARD_FROM_SHOWN = 10;
    public static int LQ_PAGEIMAGE_PREPARE_WORKCOUNT_BACKWARD_FROM_SHOWN = 5;
    public static int LQ_PAGEIMAGE_PREPARE_COUNT_IN_MEMORY = 10;
    @Deprecated
    public static boolean TILE_DATA_NATIVE_MANAGE = false;
    //New Render Data Stream file controlled
    public static boolean USE_NRDS = false;
    public static int TILE_DATA_CACHING_MAX_ZOOM_COUNT = 2;
    public static int TILE_DATA_CACHING_MAX_PAGE_COUNT = 4;
    public static boolean DUPLICATED_CACHING_ON_TILE_DATA_NATIVE_MANAGE = true;
    public static boolean PRERENDER_CURRENTPAGE_TILE = true;
    ////////////////////////////////////////////////////////////////////////////
    //PRERENDERING CONFIGURATION - BEGIN
    //PRERENDERING CONFIGURATION - BEGIN
    //PRERENDERING CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static boolean PRERENDER_NEXTPAGE_TILE = true;

    public static boolean NATIVE_FILE_CACHING_FOR_TILE_EXTRA = true;
    ////////////////////////////////////////////////////////////////////////////
    //RENDERING DATA CACHING CONFIGURATION - BEGIN
    //RENDERING DATA CACHING CONFIGURATION - BEGIN
    //RENDERING DATA CACHING CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static int NATIVE_FILE_CACHING_FOR_TILE_COUNTLIMIT_PER_PAGE = 4;
    public static int NATIVE_FILE_CACHING_FOR_TILE_SIZE_FAULT_IGNORE_ADJ = 2;
    public static int FORWARD_BASIC_PAGE_FILE_CACHE = 3;
    //Pinch Zoom? Region Select Zoom?
    //Pinch Zoom? Region Select Zoom?
    //Pinch Zoom? Region Select Zoom?
    public static boolean PINCH_TO_ZOOM = true;
    public static float ZOOM_EASING = 0.2f;
    public static final int ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT = 1;
    public static final int ZOOM_MIN_DEFAULT_METHOD_HEIGHTFIT = 2;
    public static final int ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_IMAGEFULL = 3;
    public static final int ZOOM_MIN_DEFAULT_METHOD_AUTOFIT_PAPERFULL = 4;
    /**
     * Holds one of the four ZOOM_MIN_DEFAULT_METHOD_* values declared just above, numbered 1 to 4.
     * The default is width fit (1).
     */
    public static int ZOOM_MIN_DEFAULT_METHOD = ZOOM_MIN_DEFAULT_METHOD_WIDTHFIT;
    public static boolean MOVE_WHILE_TWO_FINGER_ZOOM = false;
    ////////////////////////////////////////////////////////////////////////////
    //ZOOM CONFIGURATION - BEGIN
    //ZOOM CONFIGURATION - BEGIN
    //ZOOM CONFIGURATION - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static float ZOOM_MIN = 0.05f;
    public static float ZOOM_MAX = 8.0f;
    public static float ZOOM_SENSITIVITY = 1.0f;
    public static float ZOOM_INCREASE_RATIO_WITH_DOUBLETAB = 2.0f;
    public static boolean PREPARE_LAST_ZOOMED_SCREENSHOT = true;
    public static boolean ZOOM_FOCUS_TO_VIEW_CENTER = true;

    public static boolean CACHING_CURRENT_BASIC_ONLY = true;
    public static boolean DONT_MEMORY_CACHE_BAGIC_IN_ZOOM = false;
    public static float TILESIZE_RATIO_FOR_DISPLAYRESOLUTION = 1.0f;
    public static boolean TRY_FIND_CACHED_TILE = true;
    public static boolean NO_BLOCK_IN_NO_EBOOKMODE_BASIC_RENDER = true;
    public static boolean USE_TOP_LAYER_ANNOTATION = false;
    public static boolean USE_SPEC_PAGE_LAYOUT = false;
    public static boolean USE_FORCE_LAYER_TYPE_SOFTWARE = false;
    public static boolean USE_ONE_LAYER_ANNOTATION_EXCEPT_MARKUP = false;
    public static boolean USE_EBOOK_MODE = false;
    ////////////////////////////////////////////////////////////////////////////
    //eBook Mode Configuration - BEGIN
    //eBook Mode Configuration - BEGIN
    //eBook Mode Configuration - BEGIN
    ////////////////////////////////////////////////////////////////////////////
    public static boolean EBOOK_MODE_FULLPAGE_INTERACTION = true;
    public static boolean EBOOK_MODE_MAGAZINE_LAYOUT = false;
    public static boolean USE_EBOOK_DEFAULT_FRAMEWORK = true;
    public static String PAGE_CURLING_PROCESSOR_FACTORY_CLASS = null;
    public static float PAGE_FOLDING_ACTIVATE_TOLERANCE = 0f;
    public static boolean PAGE_FOLDING_FADE = true;
    public static float PAGE_FOLDING_ACTIVATE_AREA_PERCENT = 0.2f;
    public static boolean PAGE_FOLDING_REFLECTION = false;
    public static int PAGE_FOLDING_REFLECTION_ALPHA = 40;
    public static float PAGE_FOLDING_STEP1_EASING_BOOST = 2.5f;
    public static float PAGE_FOLDING_SP_STEP1_EASING = 0.05f;
    public static float PAGE_FOLDING_SP_STEP2_EASING = 0.3f;
    public static float PAGE_FOLDING_DP_STEP1_EASING = 0.05f;
    public static float PAGE_FOLDING_DP_STEP2_EASING = 0.3f;
    public static boolean NEAR_PAGE_INNER_SYNC_FOR_CALL_STATE = false;
    public static boolean USE_VIEW_MODE = false;
    ////////////////////////////////////////////////////////////////////////////
    //Reader UI Style Style Configuration
    //Reader UI Style Style Configuration
    //Reader UI Style Style Configuration
    ////////////////////////////////////////////////////////////////////////////
    public static boolean NIGHTMODE = false;
    public static int NIGHTMODE_LINE_HEIGHT_PERCENT = 150;
    public static int NIGHTMODE_FONT_COLOR_R = 0xFF;
    public static int NIGHTMODE_FONT_COLOR_G = 0xFF;
    public static int NIGHTMODE_FONT_COLOR_B = 0xFF;
    public static int NIGHTMODE_BG_COLOR_R = 0x00;
    public static int NIGHTMODE_BG_COLOR_G = 0x00;
    public static int NIGHTMODE_BG_COLOR_B = 0x00;
    public static int THUMBVIEW_VERTICAL_SPACING_DIP = 10;
    public static int THUMBVIEW_HORIZONTAL_SPACING_DIP = 5;
    public static int THUMBVIEW_ITEM_WIDTH_DIP = 90;
    public static int THUMBVIEW_ITEM_HEIGHT_DIP = 130;
    public static int THUMBVIEW_PADDING_DIP = 2;
    public static boolean LONGPRESS_WITH_RAW_EVENT = true;
    public static boolean LONGPRESSABLE_FROM_SELECTED_ANNOTATION = false;
    // ////////////////////////////////////////////////////
    // Control Adjustment
    // ////////////////////////////////////////////////////
    public static float SMART_INTERACTION_RATIO = 0.2f;
    public static float DIP_ACCEPT_DISTANCE_HIT_ANNOTATION = 10;
    public static boolean ENABLE_USERACTION_DOUBLETAP = false;
	public static boolean ENABLE_DIRECT_USER_INPUT = true;
    public static boolean NEW_INPUT_METHOD = false;
    public static boolean USE_CONTINUE_OPEN_KEYBOARD_WHEN_TAP_OTHER_INPUT_ANNOTATION = false;
    public static float AVAIL_VIEW_HEIGHT_RATIO_IN_DIRECT_USER_INPUT = 0.3f;
    public static boolean USE_SMART_NAVIGATION = false;
    // ////////////////////////////////////////////////////
    // ContextMenu Property
    // ////////////////////////////////////////////////////
    public static boolean USE_CONTEXTMENU_LISTENER = true;
    public static boolean GROUPING_CONTEXTMENU_ADDANNOTATION_FOR_SELECTEDTEXT = true;
    public static int SIZE_DIP_CONTEXTMENU_TEXT = 14;
    public static int COLOR_RGB_CONTEXTMENU_BACKGROUND = 0;
    public static int COLOR_ARGB_CONTEXTMENU_TEXT_DEACTIVATED = 0xFFFFFFFF;
    public static int COLOR_ARGB_CONTEXTMENU_TEXT_ACTIVATED = 0xFFF7D07E;
    // ////////////////////////////////////////////////////
    // Toolbar
    // ////////////////////////////////////////////////////
    public static boolean USE_TOOLBAR = true;
    public static boolean TOOLBAR_ANNOTATION_DIRECT_EXPAND = true;
    // ////////////////////////////////////////////////////
    // This config is not for static configration
    // ////////////////////////////////////////////////////
    public static boolean TOOLBAR_STATE_ANNOTATION_EXPAND = true;
    /**
     * This flag and the TOOLBAR_STATE_* flags around it are runtime state rather than fixed
     * defaults. applyLocalSetting overwrites most of them from the settings file, and
     * updateLocalSetting is how a changed value gets persisted.
     */
    public static boolean TOOLBAR_STATE_ENABLE_EDIT = true;
    public static boolean TOOLBAR_STATE_ENABLE_SIGN = true;
    public static boolean TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = false;
    public static boolean TOOLBAR_STATE_ENABLE_SCRAP_FREE = false;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = true;
    public static boolean TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = true;
    public static int SIZE_DIP_TOOLBAR = 30;
    public static float OPACITY_TOOLBAR = 1f;
    // ////////////////////////////////////////////////////
    // Toolbar Button
    // ////////////////////////////////////////////////////
    public static int SIZE_DIP_MAIN_MENU_TEXT = 22;
    public static int COLOR_32_MENU_DEACTIVATED = 0xFF000000;
    public static int COLOR_32_MENU_ACTIVATED = 0xFF2E7663;
    public static boolean ATOOLBAR_STYLE_FLAT = true;
    /**
     * Unlike the other colors here, this value is computed by a call at class load. DrawUtil must
     * therefore be loadable before this class can finish initializing.
     */
    public static int COLOR_32_ATOOLBAR_BG = DrawUtil.applyAlpha(0x230C00, 178);
    // ////////////////////////////////////////////////////
    // TTS
    // ////////////////////////////////////////////////////
    public static String TTS_LANGUAGE = "en";

    static {
        // Replaces the "en" default with the default locale's language code, for example "de" on a
        // German-language device. On any Throwable the error is logged and "en" stays.
        // applyLocalSetting can later override this value from the settings file.
        try {
            TTS_LANGUAGE = Locale.getDefault().getLanguage();
        } catch (Throwable e) {
            LogUtil.e(e);
        }
    }

    public static int COLOR_32_HEADER_LINE = 0xFF888888;
    public static int COLOR_32_HEADER_TEXT = 0xFF888888;

    static {
        // Platforms before API 14 use white header colors
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            COLOR_32_HEADER_TEXT = 0xFFFFFFFF;
            COLOR_32_HEADER_LINE = 0xFFFFFFFF;
        }
    }

    public static int SIZE_DIP_HEADER_LINE_HEIGHT = 2;
    public static int COLOR_32_BACKGROUND_LIGHT = 0xFFFFFFFF;
    public static int COLOR_32_TEXT_IN_LIGHT = 0xFF000000;
    public static int COLOR_32_TEXT_IN_BLACK = 0xFFEEEEEE;
    public static int COLOR_32_TEXT_PALE_IN_BLACK = 0xFFAAAAAA;
    public static float SIZE_TEXT_NORMAL = 12f;
    public static float SIZE_TEXT_SMALL = 10f;
    public static int SIZE_DIP_ICON_CHOICE = 40;
    public static int SIZE_DIP_PADDING = 5;
    public static int SIZE_DIP_ICON = 40;
    public static int SIZE_DIP_ICON_LARGE = 45;
    ////////////////////////////////////////////////////////////////////////////
    //CONF/DCMNT COMMON CONFIGURATION
    //CONF/DCMNT COMMON CONFIGURATION
    //CONF/DCMNT COMMON CONFIGURATION
    ////////////////////////////////////////////////////////////////////////////
    public static final int TEXTREFLOW_VIEWTYPE_SIMPLE = 1;
    public static final int TEXTREFLOW_VIEWTYPE_ADVANCED = 2;
    public static int TEXTREFLOW_VIEWTYPE = TEXTREFLOW_VIEWTYPE_SIMPLE;
    @KeepName
    public static boolean PACKAGED_PDF_DOCUMENT_ENTRY_PREOPEN = false;
    ////////////////////////////////////////////////////////////////////////////
    //Sharable PDF Configuration
    //Sharable PDF Configuration
    //Sharable PDF Configuration
    ////////////////////////////////////////////////////////////////////////////
    @KeepName
    public static String PACKAGED_PDF_EXTRA_DATA = null;

    public static boolean SAVEAS_STREAM_AS_SAVEWRITE = false;

    public static boolean UIVIEW_TITLEBAR_ENABLE = false;
    public static boolean UIVIEW_ALWAYS_CONFIRM_FOR_LINK_EXECUTE = true;
    public static boolean UIVIEW_CONFIRM_LINK_ACTION = true;
    public static boolean UIVIEW_CONTENTS_TEXTCOPY_ENABLE = true;
    public static boolean UIVIEW_CONTENTS_SEND_ENABLE = true;
    public static boolean UIVIEW_SUPPORT_COLORDICT = true;
    public static boolean UIVIEW_OPENTIME_PAGESTATE_RESTORATION = true;
    /**
     * Holds one of the UIVIEW_TOOLBAR_CURRENT_ENABLE_* values. The annotation toolbar (1) is
     * selected by default and is also the MOD_MAX value.
     */
    public static int UIVIEW_TOOLBAR_CURRENT_ENABLE = UIVIEW_TOOLBAR_CURRENT_ENABLE_ANNOTATION;
    public static boolean UIVIEW_MENU_ENABLE = false;
    /**
     * Holds either BOOKMARK_MANAGE_MODE_EXTERNAL (0) or BOOKMARK_MANAGE_MODE_INTERNAL (1).
     */
    public static int BOOKMARK_MANAGE_MODE = BOOKMARK_MANAGE_MODE_INTERNAL;
    public static boolean NOSCROLL_MODE_PAGING_WITH_FLING = true;
    public static boolean EBOOK_MODE_PAGING_WITH_FLING = true;
    public static boolean EBOOK_MODE_PAGE_FOLDING_WITH_USER_INTERACTION = true;
    public static boolean PRELOAD_OUTLINES_AFTER_OPEN = false;
    public static boolean SHINHAN_LOG = false;
    public static boolean USE_UI_NAVIGATION_MENU_PAGELAYOUT = false;
    public static boolean INDICATE_PROCESSING_EXTRACT_RESOURCE = true;
    public static boolean TRAILER_DOCID_DETECTION = true;
    public static boolean ENABLE_NOTIFICATION_BAR_ON_READER = false;
    public static int DEFAULT_BOOK_READ_DIRECTION = 9;
    public static boolean DEFAULT_BOOK_READ_DIRECTION_WITH_LANGUAGE = false;
    public static boolean BACKGROUND_TRANSPARENT = false;
    public static int DEFAULT_BACKGROUND_COLOR_R = 0x00;
    public static int DEFAULT_BACKGROUND_COLOR_G = 0x00;
    public static int DEFAULT_BACKGROUND_COLOR_B = 0x00;
    public static int PRE_RENDER_STATE_PAGE_BACKGROUND_WHITE = 0xFFFFFFFF;
    public static boolean SAVE_LASTEST_READED_STATE = false;
    public static int COLOR_32_FOR_SELECTED_BOUNDS = 0x88BBBB00;
    public static int COLOR_32_FOR_SEARCH = 0x88FF7700;
    public static int COLOR_32_FOR_OUTLINE_TEXT = 0xFFFFFFFF;
    public static boolean TEXT_SEARCH_INCLUDE_TEXT = false;
    public static int TEXT_SEARCH_INCLUDE_TEXT_WORD_INDEX_COUNT = 0;

    public static boolean ACCEPT_RENDER_MODE_CHANGE = true;
    public static boolean USE_TTS = false;
    public static boolean USE_EXTRACT_DATA = true;
    public static boolean USE_NOVIEW_LIBRARY = true;
    public static boolean KEY_INPUT_ADVANCED_PROCESS = true;
    public static boolean KEY_INPUT_ADVANCED_DELETE = true;
    public static boolean FLATTEN_WAIT_NEWRENDER = false;

    public static boolean USE_MULTIPLE_CONFIGURATION = false;
    public static boolean FIELD_FORMATTING_WITH_KOREAN_STYLE = false;
    @Deprecated
    public static String LANGUAGE_KO = "ko";
    /**
     * CURRENT_LANGUAGE below copies LANGUAGE_EN's value at class load. Reassigning LANGUAGE_EN
     * later does not change it.
     */
    @Deprecated
    public static String LANGUAGE_EN = "en";

    ////////////////////////////////////////////////////////////////////////////
    //LOCAL SETTINGS MEMBER
    //LOCAL SETTINGS MEMBER
    //LOCAL SETTINGS MEMBER
    ////////////////////////////////////////////////////////////////////////////
    @Deprecated
    public static String CURRENT_LANGUAGE = LANGUAGE_EN;
    /**
     * Starts null. applyLocalSetting fills it in when the settings file holds a stored path.
     */
    public static String SIGNATURE_LAST_USED_CERT_PATH = null;
    /**
     * Created lazily by getLocalSettings on first use and then shared for the rest of the process,
     * bound to the program data root that was current at that first call. It stays null if
     * construction throws, and the next call then tries again.
     */
    private static ConfigureFileManager localSettings = null;

    ////////////////////////////////////////////////////////////////////////////
    //METHODS
    //METHODS
    //METHODS
    ////////////////////////////////////////////////////////////////////////////
    public static float CONTINUOUS_SCROLL_PAGE_TERM(float panViewHeight, float pageHeight) {
        // Only the non-seamless, auto-term mode varies the gap; every other combination returns
        // the fixed field. For example, field 5, view height 800 and page height 1000 give 5 +
        // (1000 - 800) / 2 = 105. With view height 1200 and page height 1000 the page fits, and 5
        // is returned.
        if (!CONTINUOUS_SCROLL_SEAMLESS) {
            if (CONTINUOUS_SCROLL_PAGE_TERM_AUTO) {
                // Written as !(>=) rather than <, so a NaN in either height also takes the
                // enlarged branch, and the result is then NaN.
                if (!(panViewHeight >= pageHeight))
                    return CONTINUOUS_SCROLL_PAGE_TERM + (pageHeight - panViewHeight) / 2f;
            }
        }
        return CONTINUOUS_SCROLL_PAGE_TERM;
    }

    /**
     * Each EX_ getter returns its configured cache parameter unless OPEN_METHOD_NO_CACHING is set,
     * in which case it returns 0. Reading limits through these getters rather than the raw fields
     * is what lets that flag take effect.
     */
    public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_PAGE_IMAGE_CACHE_FILE_SIZE_MB;
    }

    public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_PAGE_IMAGE_CACHE_MEM_SIZE_MB;
    }

    /**
     * With caching allowed this returns the default count of 20000 page images; with
     * OPEN_METHOD_NO_CACHING set it returns 0.
     */
    public static int EX_CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_PAGE_IMAGE_CACHE_SIZE_CNT;
    }

    public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_SPLASH_IMAGE_CACHE_FILE_SIZE_MB;
    }

    public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_SPLASH_IMAGE_CACHE_MEM_SIZE_MB;
    }

    public static int EX_CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_SPLASH_IMAGE_CACHE_SIZE_CNT;
    }

    /**
     * Unlike its neighbours, this getter ignores OPEN_METHOD_NO_CACHING and always returns the raw
     * field, 200 by default.
     */
    public static int EX_CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB() {
        return CACHING_PARAM_SPLASH_IMAGE_MAX_CACHEABLE__SIZE_MB;
    }

    /**
     * With caching allowed, the raw default of -1 is passed through unchanged. It becomes 0 only
     * when OPEN_METHOD_NO_CACHING is set.
     */
    public static int EX_CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_STREAM_CACHE_FILE_SIZE_MB;
    }

    public static int EX_CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_STREAM_CACHE_MEM_SIZE_MB;
    }

    public static int EX_CACHING_PARAM_STREAM_CACHE_SIZE_CNT() {
        return OPEN_METHOD_NO_CACHING ? 0 : CACHING_PARAM_STREAM_CACHE_SIZE_CNT;
    }

    /**
     * This getter maps the flag the other way from its neighbours. With OPEN_METHOD_NO_CACHING set
     * it returns a fixed 200 rather than 0; otherwise it returns STREAM_OPEN_CACHESIZE_MB, which
     * defaults to 100.
     */
    public static int EX_STREAM_OPEN_CACHESIZE_MB() {
        return OPEN_METHOD_NO_CACHING ? 200 : STREAM_OPEN_CACHESIZE_MB;
    }

    /**
     * Builds <meta dir>/<hash of path>, hashing the path string exactly as given, encoded in
     * SYSTEM_CHARSET. The same file reached through two differently spelled paths therefore gets
     * two folders. If hashing throws, or the environment is null, the exception is logged and null
     * is returned; thumbnailPath and bookmarkPath pass that null on to their callers.
     */
    public static String metaDirPathForContent(final InitializeEnvironment initializeEnvironment, final String path) {
        String metaDirPath = null;
        try {
            // The folder name depends only on the path text and SYSTEM_CHARSET, so it is the same
            // across runs for the same path string.
            final String cacheKey = HexStringUtil.hashWithSHA1(path, LibConfiguration.SYSTEM_CHARSET);
            metaDirPath = initializeEnvironment.getMetaDirPath() + "/" + cacheKey;
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return metaDirPath;
    }

    /**
     * Uses the file's absolute path, so a relative File is resolved against the working directory
     * before hashing. A full InitializeEnvironment is built on every call, which also creates the
     * temp and media temp folders as a side effect.
     */
    public static String metaDirPathForContent(final Context context, final File path) {
        return metaDirPathForContent(lookupInitializeEnvironment(context), path.getAbsolutePath());
    }

    /**
     * Hashes the string as passed. It matches the File overload only when the caller passes the
     * same absolute path text that File.getAbsolutePath would produce.
     */
    public static String metaDirPathForContent(final Context context, final String path) {
        return metaDirPathForContent(lookupInitializeEnvironment(context), path);
    }

    /**
     * When DENSITY is exactly 1, the value is returned untouched. Otherwise it is scaled and 0.5
     * is added, so a later cast to int rounds to the nearest pixel. For example, with DENSITY 1.5,
     * 10 dip gives 15.5 (cast to 15) and 11 dip gives 17.0.
     */
    public static float dip2pixel(float dip) {
        if (DENSITY != 1f) {
            dip = DENSITY * dip + 0.5f;
        }
        return dip;
    }

    /**
     * Returns <meta folder>/cover for the document, or null when the meta folder path could not be
     * computed. Neither the folder nor the file is created here.
     */
    public static String thumbnailPath(final Context context, final File path) {
        final String metaDir = LibConfiguration.metaDirPathForContent(context, path);
        if (metaDir == null) {
            return null;
        }
        return metaDir + "/" + "cover";
    }

    /**
     * Same layout as the File overload, but the path string is hashed unchanged. A relative or
     * differently written path therefore yields a different cover location.
     */
    public static String thumbnailPath(final Context context, final String path) {
        final String metaDir = LibConfiguration.metaDirPathForContent(context, path);
        if (metaDir == null) {
            return null;
        }
        return metaDir + "/" + "cover";
    }

    /**
     * Same layout as thumbnailPath, with the file name bookmark instead of cover. Returns null
     * when the meta folder path could not be computed.
     */
    public static String bookmarkPath(final Context context, final String path) {
        final String metaDir = LibConfiguration.metaDirPathForContent(context, path);
        if (metaDir == null) {
            return null;
        }
        return metaDir + "/" + "bookmark";
    }

    /**
     * Uses the absolute path before hashing. It therefore agrees with the String overload only
     * when that overload receives the same absolute text.
     */
    public static String bookmarkPath(final Context context, final File path) {
        final String metaDir = LibConfiguration.metaDirPathForContent(context, path);
        if (metaDir == null) {
            return null;
        }
        return metaDir + "/" + "bookmark";
    }

    /**
     * Uses indexOf on the two absolute paths, so the result is true when the book folder path
     * appears anywhere in the file's path, for example <root>/bookdata/library/a.pdf. Calling it
     * also creates the default book folder if it is missing, through getBookDir.
     */
    public static boolean isInBookDir(Context context, File file) {
        return file.getAbsolutePath().indexOf(getBookDir(context).getAbsolutePath()) >= 0;
    }

    /**
     * An override counts only if it currently exists as a directory. Otherwise the default
     * <program data root>/bookdata/library is created on demand. The result of mkdirs is not
     * checked, so the path is returned whether or not creation succeeded.
     */
    public static File getBookDir(Context context) {
        if ((REQUEST_AS_BOOK_DIR != null) && REQUEST_AS_BOOK_DIR.exists() && REQUEST_AS_BOOK_DIR.isDirectory()) {
            return REQUEST_AS_BOOK_DIR;
        }
        File f = new File(getProgramDataRoot(context).getAbsolutePath() + "/bookdata/library");
        if (!f.exists()) {
            f.mkdirs();
        }
        return f;
    }

    /**
     * Returns <temp dir>/m, creating it when absent. It goes through getTempDir, so the temp
     * folder itself is created or resolved first, including any REQUEST_AS_TEMP_DIR override.
     */
    public static String getMediaTempDir(Context context) {
        File f = new File(getTempDir(context) + File.separator + "m");
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * REQUEST_AS_TEMP_DIR wins whenever it is set, even if it does not exist yet; getBookDir, by
     * contrast, falls back when its override is missing. Whichever folder is chosen is then
     * created if needed, and its absolute path is returned as a string.
     */
    public static String getTempDir(Context context) {
        File f = null;
        if (REQUEST_AS_TEMP_DIR != null) {
            f = REQUEST_AS_TEMP_DIR;
        } else {
            f = new File(getProgramDataRoot(context).getAbsolutePath() + "/temp");
        }
        if (!f.exists() || !f.isDirectory()) {
            f.mkdirs();
        }
        return f.getAbsolutePath();
    }

    /**
     * Returns the root without creating it. Helpers such as getBookDir and getTempDir call mkdirs
     * on their subfolders, which also creates this root. For example, with the default flags and
     * package a.b.c, the root is <context files dir>/a.b.c.
     */
    public static File getProgramDataRoot(Context context) {
        File f = null;
        if (REQUEST_AS_PROGRAM_DATA_ROOT != null) {
            f = REQUEST_AS_PROGRAM_DATA_ROOT;
        } else {
            // Fallback folder name, used only when USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME is
            // false.
            String progDataName = "ezPDFReader";
			if (USE_PACKAGE_NAME_AS_PROGRAM_DATA_ROOT_NAME) {
				// Read from the application context, so every Context of the same app yields the
				// same folder name.
				progDataName = context.getApplicationContext().getPackageName();
			}
			// USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT picks between the context's private files
			// directory and the external storage root. The chosen base is then joined to the
			// folder name with File.separator.
			f = new File(((USE_INNER_FILEDIR_FOR_PROGRAM_DATA_ROOT) ? context.getFilesDir().getAbsolutePath() : Environment.getExternalStorageDirectory().getAbsolutePath()) + File.separator + progDataName);
        }
        return f;
    }

    /**
     * Only the path string is built here; neither the root nor the database file is created.
     */
    public static String getCollaborationDB(Context context) {
        File f = getProgramDataRoot(context);
        return f.getAbsolutePath() + File.separator + "collaboration.db";
    }

    /**
     * Builds a fresh InitializeEnvironment on every call rather than caching one. It reads the
     * current display size and derives every folder from the program data root, except the temp
     * folders, which honour REQUEST_AS_TEMP_DIR.
     */
    public static InitializeEnvironment lookupInitializeEnvironment(Context context) {
        InitializeEnvironment initializeEnvironment = new InitializeEnvironment();
        initializeEnvironment.setContext(context);
        final Display display = SystemUtil.getDisplay(context);
        // The width and height are the Display's values at call time, so an environment built
        // before a rotation keeps the old dimensions.
        initializeEnvironment.setDisplayWidth(display.getWidth());
        initializeEnvironment.setDisplayHeight(display.getHeight());
        final File programData = getProgramDataRoot(context);
        // These two calls create the temp and media temp folders on disk as a side effect, even
        // when the caller only wants a path.
        initializeEnvironment.setTempDirPath(getTempDir(context));
        initializeEnvironment.setMediaTempDirPath(getMediaTempDir(context));
        initializeEnvironment.setResourceDirPath(programData.getAbsolutePath() + "/resource");
        initializeEnvironment.setMetaDirPath(programData.getAbsolutePath() + "/bookdata/meta");
        // Must follow setResourceDirPath, because the fonts path is read back from the resource
        // path just set, giving <root>/resource/Fonts.
        initializeEnvironment.setFontsDirPath(initializeEnvironment.getResourceDirPath() + "/Fonts");
        initializeEnvironment.setCfgFilePath(programData.getAbsolutePath() + "/configuration");
        initializeEnvironment.setVersionDirPath(programData.getAbsolutePath() + "/version");
        return initializeEnvironment;
    }

    /**
     * Returns <root>/bookdata/openhistory as a string; nothing is created or checked.
     */
    public static final String getOpenHistorySavePath(Context context) {
        File parent = getProgramDataRoot(context);
        return parent.getAbsolutePath() + "/" + "bookdata" + "/openhistory";
    }

    /**
     * Points at a colorpicker file directly under the program data root. The file is neither
     * created nor checked for existence here.
     */
    public static File getColorPickerConfigurationFile(Context context) {
        File f = getProgramDataRoot(context);
        return new File(f.getAbsoluteFile() + File.separator + "colorpicker");
    }

    /**
     * Opens <root>/settings.view once and caches the manager. Later calls ignore their Context
     * argument and any later change to REQUEST_AS_PROGRAM_DATA_ROOT. The File is joined to the
     * name through its string form.
     */
    public static ConfigureFileManager getLocalSettings(Context context) {
        if (localSettings == null) {
            String configureFilePath = getProgramDataRoot(context) + "/settings.view";
            try {
                localSettings = new ConfigureFileManager(configureFilePath, true);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
        return localSettings;
    }

    /**
     * Writes one key and commits the whole file in SYSTEM_CHARSET on every call. The matching
     * static field is not changed, so call applyLocalSetting or assign the field as well for the
     * new value to take effect now. Any exception, including one from commit, is logged and
     * dropped, so a failed write is silent to the caller.
     */
    public static void updateLocalSetting(Context context, String key, Object value) {
        ConfigureFileManager cfm = getLocalSettings(context);
        try {
            if (cfm != null) {
                cfm.update(key, value);
                cfm.commit(LibConfiguration.SYSTEM_CHARSET);
            }
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    /**
     * Copies stored values over the matching static fields, passing each field's current value as
     * the default, so a key absent from the file leaves that field as it was. Call it after class
     * defaults and any code-level overrides are in place, because stored values win. It returns
     * early with no changes when the settings file could not be opened.
     */
    public static void applyLocalSetting(Context context) {
        ConfigureFileManager cfm = getLocalSettings(context);
        if (cfm == null) {
            return;
        }
        // Keys come from LibConstant. Renaming one of them there orphans any value already saved
        // under the old key, and the field silently keeps its default.
        SIGNATURE_LAST_USED_CERT_PATH = cfm.getString(LibConstant.GLOBAL_CONFKEY_SIGNATURE_LAST_USED_CERT_PATH, SIGNATURE_LAST_USED_CERT_PATH);
        ANNOTATION_AUTHOR = cfm.getString(LibConstant.GLOBAL_CONFKEY_ANNOTATION_AUTHOR, ANNOTATION_AUTHOR);
        ANNOTATION_NOTE_NAME = cfm.getString(LibConstant.GLOBAL_CONFKEY_ANNOTATION_NOTE_NAME, ANNOTATION_NOTE_NAME);
        ANNOTATION_COLOR_HIGHLIGHT = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_HIGHLIGHT, ANNOTATION_COLOR_HIGHLIGHT);
        ANNOTATION_COLOR_UNDERLINE = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_UNDERLINE, ANNOTATION_COLOR_UNDERLINE);
        ANNOTATION_COLOR_STRIKEOUT = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_STRIKEOUT, ANNOTATION_COLOR_STRIKEOUT);
        ANNOTATION_COLOR_NOTE = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_NOTE, ANNOTATION_COLOR_NOTE);
        ANNOTATION_COLOR_FREEHAND = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FREEHAND, ANNOTATION_COLOR_FREEHAND);
        ANNOTATION_BORDERWIDTH_FREEHAND = cfm.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FREEHAND, ANNOTATION_BORDERWIDTH_FREEHAND);
        ANNOTATION_COLOR_FIGURE = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE, ANNOTATION_COLOR_FIGURE);
        ANNOTATION_COLOR_FIGURE_INNER_EXISTS = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER_EXISTS, ANNOTATION_COLOR_FIGURE_INNER_EXISTS);
        ANNOTATION_COLOR_FIGURE_INNER = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_FIGURE_INNER, ANNOTATION_COLOR_FIGURE_INNER);
        ANNOTATION_BORDERWIDTH_FIGURE = cfm.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_FIGURE, ANNOTATION_BORDERWIDTH_FIGURE);
        ANNOTATION_COLOR_TEXTBOX = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX, ANNOTATION_COLOR_TEXTBOX);
        ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS, ANNOTATION_COLOR_TEXTBOX_INNER_EXISTS);
        ANNOTATION_COLOR_TEXTBOX_INNER = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_TEXTBOX_INNER, ANNOTATION_COLOR_TEXTBOX_INNER);
        ANNOTATION_BORDERWIDTH_TEXTBOX = cfm.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_TEXTBOX, ANNOTATION_BORDERWIDTH_TEXTBOX);
        ANNOTATION_FONTSIZE_TEXTBOX = cfm.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_FONTSIZE_TEXTBOX, ANNOTATION_FONTSIZE_TEXTBOX);
        ANNOTATION_COLOR_POLYGON = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON, ANNOTATION_COLOR_POLYGON);
        ANNOTATION_COLOR_POLYGON_INNER_EXISTS = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER_EXISTS, ANNOTATION_COLOR_POLYGON_INNER_EXISTS);
        ANNOTATION_COLOR_POLYGON_INNER = cfm.getInt(LibConstant.GLOBAL_CONFKEY_ANNOTATION_COLOR_POLYGON_INNER, ANNOTATION_COLOR_POLYGON_INNER);
        ANNOTATION_BORDERWIDTH_POLYGON = cfm.getFloat(LibConstant.GLOBAL_CONFKEY_ANNOTATION_BORDERWIDTH_POLYGON, ANNOTATION_BORDERWIDTH_POLYGON);

        // Overrides the locale-derived TTS_LANGUAGE set by the static block, but only when a
        // stored value exists.
        TTS_LANGUAGE = cfm.getString(LibConstant.GLOBAL_CONFKEY_TTS_LANGUAGE, TTS_LANGUAGE);

        // These are the runtime toolbar flags marked as non-static configuration above. Restoring
        // them here brings back the toolbar state from the last time it was saved.
        TOOLBAR_STATE_ANNOTATION_EXPAND = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ANNOTATION_EXPAND, TOOLBAR_STATE_ANNOTATION_EXPAND);
        TOOLBAR_STATE_ENABLE_SIGN = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SIGN, TOOLBAR_STATE_ENABLE_SIGN);
        TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED, TOOLBAR_STATE_ENABLE_SCRAP_RIGHTANGLED);
        TOOLBAR_STATE_ENABLE_SCRAP_FREE = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_SCRAP_FREE, TOOLBAR_STATE_ENABLE_SCRAP_FREE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_LIST = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LIST, TOOLBAR_STATE_ENABLE_ANNOTATION_LIST);

        TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE, TOOLBAR_STATE_ENABLE_ANNOTATION_NOTE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND, TOOLBAR_STATE_ENABLE_ANNOTATION_FREEHAND);

        TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW, TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_DRAW);
        TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW, TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE_SPEN_DRAW);

        TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX, TOOLBAR_STATE_ENABLE_ANNOTATION_TEXTBOX);
        TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER, TOOLBAR_STATE_ENABLE_ANNOTATION_TYPEWRITER);

        TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE, TOOLBAR_STATE_ENABLE_ANNOTATION_IMAGE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT, TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT);
        TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS, TOOLBAR_STATE_ENABLE_ANNOTATION_HIGHLIGHT_CONTINUOUS);

        TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT, TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT);
        TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS, TOOLBAR_STATE_ENABLE_ANNOTATION_STRIKEOUT_CONTINUOUS);

        TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE, TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS, TOOLBAR_STATE_ENABLE_ANNOTATION_UNDERLINE_CONTINUOUS);

        TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE, TOOLBAR_STATE_ENABLE_ANNOTATION_RECTANGLE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL, TOOLBAR_STATE_ENABLE_ANNOTATION_OVAL);
        TOOLBAR_STATE_ENABLE_ANNOTATION_LINE = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_LINE, TOOLBAR_STATE_ENABLE_ANNOTATION_LINE);
        TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW, TOOLBAR_STATE_ENABLE_ANNOTATION_ARROW);
        TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT, TOOLBAR_STATE_ENABLE_ANNOTATION_FILEATTACHMENT);
        // This is the last key read. A new persisted field needs a matching getter call added
        // here, with its own current value as the default.
        TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD = cfm.getBoolean(LibConstant.GLOBAL_CONFKEY_TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD, TOOLBAR_STATE_ENABLE_ANNOTATION_AUDIO_RECORD);

    }
}
