/*
 * Shows a PDF's annotations in an expandable list, with one group per page that has matching
 * annotations and one child row per annotation, each row carrying a checkbox. Group and child data
 * are read from the annotation service's cache on every call, using the current text filter and
 * the list of allowed annotation types, so the uiUpdate methods change either one and then
 * invalidate the list. Selection is kept in two lists whose meaning depends on allSelected: when
 * it is false, checkedAnnotations holds the ticked items, and when it is true,
 * uncheckedAnnotations holds the exceptions. Callers must therefore read getChecked, getUnchecked
 * and isAllSelected together. Tapping a row hands its annotation to the Workable given at
 * construction.
 */
package udk.android.reader.view.pdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import udk.android.reader.env.LibConfiguration;
import udk.android.reader.pdf.PDF;
import udk.android.reader.pdf.annotation.Annotation;
import udk.android.reader.pdf.annotation.AnnotationService;
import udk.android.reader.pdf.annotation.CircleAnnotation;
import udk.android.reader.pdf.annotation.FreeTextAnnotation;
import udk.android.reader.pdf.annotation.FreeTextTypeWriterAnnotation;
import udk.android.reader.pdf.annotation.HighlightAnnotation;
import udk.android.reader.pdf.annotation.ImageAnnotation;
import udk.android.reader.pdf.annotation.InkAnnotation;
import udk.android.reader.pdf.annotation.LineAnnotation;
import udk.android.reader.pdf.annotation.SquareAnnotation;
import udk.android.reader.pdf.annotation.StrikeOutAnnotation;
import udk.android.reader.pdf.annotation.TextAnnotation;
import udk.android.reader.pdf.annotation.TextMarkupAnnotation;
import udk.android.reader.pdf.annotation.UnderlineAnnotation;
import udk.android.reader.res.Message;
import udk.android.reader.res.bitmap.BitmapService;
import udk.android.util.AssignChecker;
import udk.android.util.Workable;

/**
 * Adapter that renders annotations grouped by page (parent nodes) and annotation items
 * (child nodes) with a checkbox for multi-selection. Group/child content is supplied
 * via dynamically generated views.
 */
public class AnnotationListAdapter extends BaseExpandableListAdapter {

    /**
     * View ids are fixed once in the static block so that findViewById can locate each child view
     * inside a recycled row.
     */
    private static final int groupPageTextId;
    private static final int checkBoxId;
    private static final int iconViewId;
    private static final int titleTextId;
    private static final int markedTextId;
    private static final int contentsTextId;
    /**
     * Counter the static block draws from; each id takes the next value, so the six ids run from
     * 360 to 365.
     */
    private static int nextViewId = 360;

    static {
        groupPageTextId = nextViewId++;
        checkBoxId = nextViewId++;
        iconViewId = nextViewId++;
        titleTextId = nextViewId++;
        markedTextId = nextViewId++;
        contentsTextId = nextViewId++;
    }

    private PDF pdf;
    private AnnotationService annotationService;
    /**
     * Ticked annotations, used as the selection only while allSelected is false.
     */
    private List<Annotation> checkedAnnotations;
    /**
     * Annotations unticked as exceptions, used only while allSelected is true.
     */
    private List<Annotation> uncheckedAnnotations;
    private boolean allSelected;
    /**
     * Passed with the filter to every cache query, so it decides which annotations appear in
     * groups and counts.
     */
    private List<Class<? extends Annotation>> onlyIncludeTypes;
    private Workable<Annotation> itemWorkable;
    private String filter;

    public AnnotationListAdapter(PDF pdf, Workable<Annotation> itemWorkable) {
        this.pdf = pdf;
        this.annotationService = pdf.getAnnotationService();
        this.checkedAnnotations = new ArrayList<Annotation>();
        this.uncheckedAnnotations = new ArrayList<Annotation>();
        this.allSelected = false;
        // Starts with every type from getAllAnnotationTypes, so nothing is hidden by type until
        // uiUpdateOnlyInclude is called.
        this.onlyIncludeTypes = getAllAnnotationTypes();
        this.itemWorkable = itemWorkable;
    }

    /**
     * Clears only the selection lists; the filter, the type list and allSelected stay as they are.
     */
    public void dispose() {
        checkedAnnotations.clear();
        uncheckedAnnotations.clear();
    }

    /**
     * Builds a new list on each call, so callers may change it freely; every class here has a
     * matching display name in getAnnotationDisplayedTypeNames.
     */
    public List<Class<? extends Annotation>> getAllAnnotationTypes() {
        List<Class<? extends Annotation>> allAnnotationTypes = new ArrayList<Class<? extends Annotation>>();
        allAnnotationTypes.add(TextAnnotation.class);
        allAnnotationTypes.add(InkAnnotation.class);
        allAnnotationTypes.add(FreeTextTypeWriterAnnotation.class);
        allAnnotationTypes.add(FreeTextAnnotation.class);
        allAnnotationTypes.add(ImageAnnotation.class);
        allAnnotationTypes.add(HighlightAnnotation.class);
        allAnnotationTypes.add(StrikeOutAnnotation.class);
        allAnnotationTypes.add(UnderlineAnnotation.class);
        allAnnotationTypes.add(SquareAnnotation.class);
        allAnnotationTypes.add(CircleAnnotation.class);
        allAnnotationTypes.add(LineAnnotation.class);
        return allAnnotationTypes;
    }

    /**
     * Maps each class to its display message in input order. Classes not in the chain are skipped,
     * so the result can be shorter than the input, and an unassigned input gives an empty list.
     */
    public List<String> getAnnotationDisplayedTypeNames(List<Class<? extends Annotation>> ofAnnotationTypes) {
        List<String> names = new ArrayList<String>();
        if(AssignChecker.isAssigned(ofAnnotationTypes)) {
            for(Class<? extends Annotation> t : ofAnnotationTypes) {
                if(t == TextAnnotation.class)
                    names.add(Message.NOTE);
                else if(t == InkAnnotation.class)
                    names.add(Message.FREEHAND);
                else if(t == FreeTextTypeWriterAnnotation.class)
                    names.add(Message.TYPE_WRITER);
                else if(t == FreeTextAnnotation.class)
                    names.add(Message.TEXT_BOX);
                else if(t == ImageAnnotation.class)
                    names.add(Message.STAMP);
                else if(t == HighlightAnnotation.class)
                    names.add(Message.HIGHLIGHT);
                else if(t == StrikeOutAnnotation.class)
                    names.add(Message.STRIKEOUT);
                else if(t == UnderlineAnnotation.class)
                    names.add(Message.UNDERLINE);
                else if(t == SquareAnnotation.class)
                    names.add(Message.RECTANGLE);
                else if(t == CircleAnnotation.class)
                    names.add(Message.OVAL);
                else if(t == LineAnnotation.class)
                    names.add(Message.LINE);
            }
        }
        return names;
    }

    /**
     * Returns the live list rather than a copy; it is the selection only while isAllSelected is
     * false.
     */
    public List<Annotation> getChecked() {
        return checkedAnnotations;
    }

    @Override
    public Annotation getChild(int groupPosition, int childPosition) {
        return getGroup(groupPosition).get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Adds the child position to the group id, so group 2, child 5 gives 20005. Ids stay
        // distinct only while a group has fewer than 10000 children.
        return getGroupId(groupPosition) + childPosition;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        View av = convertView;

        // A new row is built only when no recycled view is offered; either way, everything below
        // rebinds the content for the current annotation.
        if(av == null) {
            final Context context = parent.getContext();
            final int padding = (int)LibConfiguration.dip2pixel(5);

            final LinearLayout mainLayout = new LinearLayout(context);
            av = mainLayout;
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.setPadding(padding, padding, padding, padding);
            mainLayout.setGravity(Gravity.CENTER_VERTICAL);

            // checkbox
            final CheckBox checkBox = new CheckBox(context);
            checkBox.setId(checkBoxId);
            {
                LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
                lp.weight = 0;
                mainLayout.addView(checkBox, lp);
            }

            // icon
            final ImageView iconView = new ImageView(context);
            // The light grey background shows behind the icon area, including when no bitmap is
            // set.
            iconView.setBackgroundColor(0xffdddddd);
            iconView.setId(iconViewId);
            {
                // The icon is sized 60 by 60 in raw pixels, unlike the padding, which is converted
                // from dip.
                LayoutParams lp = new LayoutParams(60, 60);
                lp.weight = 0;
                mainLayout.addView(iconView, lp);
            }

            // text
            final LinearLayout textLayout = new LinearLayout(context);
            textLayout.setOrientation(LinearLayout.VERTICAL);
            {
                // title text
                final TextView titleText = new TextView(context);
                titleText.setId(titleTextId);
                titleText.setGravity(Gravity.CENTER_VERTICAL);
                titleText.setPadding(padding, padding, padding, padding);
                titleText.setTextSize(LibConfiguration.SIZE_TEXT_NORMAL);

                LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                lp.weight = 0;
                textLayout.addView(titleText, lp);

                // marked text
                final TextView markedText = new TextView(context);
                markedText.setId(markedTextId);
                markedText.setTextSize(LibConfiguration.SIZE_TEXT_SMALL);
                markedText.setGravity(Gravity.CENTER_VERTICAL);
                markedText.setPadding(padding, 0, padding, padding);

                lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                lp.weight = 0;
                textLayout.addView(markedText, lp);

                // contents text
                final TextView contentsText = new TextView(context);
                contentsText.setId(contentsTextId);
                contentsText.setTextSize(10f);
                contentsText.setGravity(Gravity.CENTER_VERTICAL);
                contentsText.setPadding(padding, 0, padding, padding);

                lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                lp.weight = 0;
                textLayout.addView(contentsText, lp);
            }

            {
                LayoutParams lp = new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
                // Weight 1 lets the text column take all the width left after the checkbox and
                // icon, which have weight 0.
                lp.weight = 1;
                mainLayout.addView(textLayout, lp);
            }
        }

        final Annotation annotation = getChild(groupPosition, childPosition);
        // Details are looked up lazily on the first bind, before the subject, author and contents
        // are read below.
        if(!annotation.isDetailLookuped())
            pdf.getAnnotationService().lookupAnnotationDetail(annotation);

        // checkbox
        final CheckBox checkBox = (CheckBox)av.findViewById(checkBoxId);
        // The listener is removed before setChecked so that restoring the state of a recycled row
        // does not fire the previous listener and change the selection lists.
        checkBox.setOnCheckedChangeListener(null);
        // In all-selected mode a row is ticked unless it is listed as an exception; otherwise it
        // is ticked only if it was listed as checked.
        if(allSelected)
            checkBox.setChecked(!uncheckedAnnotations.contains(annotation));
        else
            checkBox.setChecked(checkedAnnotations.contains(annotation));
        checkBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Updates whichever list the current mode uses; the contains checks keep each list
                // free of duplicates.
                if(isChecked) {
                    if(!allSelected && !checkedAnnotations.contains(annotation))
                        checkedAnnotations.add(annotation);
                    if(allSelected && uncheckedAnnotations.contains(annotation))
                        uncheckedAnnotations.remove(annotation);
                } else {
                    if(allSelected && !uncheckedAnnotations.contains(annotation))
                        uncheckedAnnotations.add(annotation);
                    if(!allSelected && checkedAnnotations.contains(annotation))
                        checkedAnnotations.remove(annotation);
                }
            }
        });

        // textual info
        final String subject = annotation.getSubject();
        // An empty subject or author is replaced by a placeholder message, so the title never
        // shows an empty pair of parentheses.
        final String subjectText = AssignChecker.isEmpty(subject) ? Message.NO_SUBJECT : subject;
        final String author = annotation.getAuthor();
        final String authorText = AssignChecker.isEmpty(author) ? Message.NO_AUTHOR : author;

        // icon
        final Bitmap iconBitmap = BitmapService.getInstance().getIconForAnnotation(annotation.getTypeName());
        // The icon is chosen by the annotation's type name; when no bitmap is returned, the image
        // view is left unchanged.
        if(iconBitmap != null) {
            ((ImageView)av.findViewById(iconViewId)).setImageBitmap(iconBitmap);
        }

        // update title
        final TextView titleText = (TextView)av.findViewById(titleTextId);
        titleText.setText(subjectText + " ( " + authorText + " )");

        // update marked text
        final TextView markedText = (TextView)av.findViewById(markedTextId);
        // Only text markup annotations show their marked text. For other types the text is cleared
        // and the view set to GONE, so it takes no space and a recycled row shows no stale text.
        if(annotation instanceof TextMarkupAnnotation) {
            final String m = annotationService.getMarkedTextString((TextMarkupAnnotation)annotation);
            markedText.setText(m);
            markedText.setVisibility(View.VISIBLE);
        } else {
            markedText.setText("");
            markedText.setVisibility(View.GONE);
        }

        // update content text
        final TextView contentsText = (TextView)av.findViewById(contentsTextId);
        // The contents line is shown only when contents are assigned; otherwise it is cleared and
        // hidden, for the same recycling reason as the marked text.
        if(AssignChecker.isAssigned(annotation.getContents())) {
            contentsText.setText(annotation.getContents());
            contentsText.setVisibility(View.VISIBLE);
        } else {
            contentsText.setText("");
            contentsText.setVisibility(View.GONE);
        }

        // The click listener is replaced on every bind so that a recycled row reports the
        // annotation it currently shows.
        av.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                itemWorkable.work(annotation);
            }
        });
        return av;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return getGroup(groupPosition).size();
    }

    public String getFilter() {
        return filter;
    }

    @Override
    public List<Annotation> getGroup(int groupPosition) {
        // First maps the group position to a page through the cache, then fetches that page's
        // annotations. Both calls use the same filter and type list, so the groups agree with
        // getGroupCount only while those settings are unchanged.
        return annotationService.getAnnotationsFromCached(
                annotationService.getAnnotationPageFromCached(groupPosition, filter, onlyIncludeTypes), filter, onlyIncludeTypes);
    }

    @Override
    public int getGroupCount() {
        return annotationService.getAnnotationPageCountFromCached(filter, onlyIncludeTypes);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Groups are spaced 10000 apart, so group 3 has id 30000 and its children count up from
        // there.
        return groupPosition * 10000;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        View av = convertView;
        if(av == null) {
            final Context context = parent.getContext();
            final int padding = (int)LibConfiguration.dip2pixel(5);

            final LinearLayout mainLayout = new LinearLayout(context);
            av = mainLayout;
            mainLayout.setOrientation(LinearLayout.HORIZONTAL);
            mainLayout.setPadding(padding, padding, padding, padding);

            // padding
            final View paddingView = new View(context);
            // An empty 50 by 30 dip view indents the page label away from the expand indicator
            // area.
            LayoutParams lp = new LayoutParams((int)LibConfiguration.dip2pixel(50), (int)LibConfiguration.dip2pixel(30));
            lp.weight = 0;
            mainLayout.addView(paddingView, lp);

            // page text
            final TextView pageText = new TextView(context);
            pageText.setId(groupPageTextId);
            pageText.setGravity(Gravity.CENTER_VERTICAL);
            pageText.setPadding(padding, padding, padding, padding);
            {
                lp = new LayoutParams(LayoutParams.FILL_PARENT, (int)LibConfiguration.dip2pixel(30));
                lp.weight = 1;
                mainLayout.addView(pageText, lp);
            }
        }

        final List<Annotation> annotations = getGroup(groupPosition);
        // The page number comes from the first annotation in the group, so each group must hold at
        // least one annotation.
        final int page = annotations.get(0).getPage();
        final TextView pageText = (TextView)av.findViewById(groupPageTextId);
        // A page 12 group with three annotations reads "12 page ( 3 )".
        pageText.setText(page + " page ( " + getChildrenCount(groupPosition) + " )");
        return av;
    }

    public List<Class<? extends Annotation>> getOnlyIncludeTypes() {
        return onlyIncludeTypes;
    }

    public List<Annotation> getUnchecked() {
        return uncheckedAnnotations;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // Children are not selectable through the list; taps reach the item Workable through each
        // row's own click listener.
        return false;
    }

    /**
     * Switching mode empties both lists, so the selection restarts as all ticked when true and
     * none ticked when false. Invalidating then rebinds every checkbox.
     */
    public void uiUpdateAllSelected(boolean allSelected) {
        this.allSelected = allSelected;
        this.checkedAnnotations.clear();
        this.uncheckedAnnotations.clear();
        notifyDataSetInvalidated();
    }

    /**
     * The filter is passed as given, including null, to each cache query.
     */
    public void uiUpdateFilter(String filter) {
        this.filter = filter;
        notifyDataSetInvalidated();
    }

    /**
     * Keeps the caller's list by reference, so later changes to that list also affect queries.
     */
    public void uiUpdateOnlyInclude(List<Class<? extends Annotation>> includeTypes) {
        this.onlyIncludeTypes = includeTypes;
        notifyDataSetInvalidated();
    }
}
