/*
 * Turns a card type string from IAEDataUtil's tables into a home-list cell view, reusing the
 * recycled view when it already has the right class. The caller passes the list's convertView, and
 * the method either keeps it or replaces it with a new view of the class for that type. The three
 * top_symptom types share one view class and are told apart by the view id set here. Only the
 * arrival-question view receives the fragment.
 */
package org.renbenex.iamexpecting.util;

import android.content.Context;
import android.view.View;

import org.renbenex.iamexpecting.C;
import org.renbenex.iamexpecting.fragment.PregnancyFragment;
import org.renbenex.iamexpecting.view.cells.home.IAEAddSymptomView;
import org.renbenex.iamexpecting.view.cells.home.IAEAnnounceView;
import org.renbenex.iamexpecting.view.cells.home.IAEArticleView;
import org.renbenex.iamexpecting.view.cells.home.IAEAskBabyArrivedView;
import org.renbenex.iamexpecting.view.cells.home.IAEAskNewPregnancyView;
import org.renbenex.iamexpecting.view.cells.home.IAEBabyProgressView;
import org.renbenex.iamexpecting.view.cells.home.IAEBodyProgressView;
import org.renbenex.iamexpecting.view.cells.home.IAECurrentWeightView;
import org.renbenex.iamexpecting.view.cells.home.IAEFetalVideoView;
import org.renbenex.iamexpecting.view.cells.home.IAEHealthTipView;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeForumView;
import org.renbenex.iamexpecting.view.cells.home.IAEHomeListCellView;
import org.renbenex.iamexpecting.view.cells.home.IAELearnMoreView;
import org.renbenex.iamexpecting.view.cells.home.IAEMddCrossSellView;
import org.renbenex.iamexpecting.view.cells.home.IAEPregnancyVideoView;
import org.renbenex.iamexpecting.view.cells.home.IAESymptomRecapView;
import org.renbenex.iamexpecting.view.cells.home.IAESymptomView;
import org.renbenex.iamexpecting.view.cells.home.IAEToDoView;

public class IAEHomeListViewFactory implements
        C.info_data_type {

    /**
     * The chain compares type against fixed strings in order, so each type maps to one view class.
     * A null type matches nothing.
     */
    public static IAEHomeListCellView getViewByType(Context context, String type,
                                                    View convertView, PregnancyFragment pf) {
        if ("baby_progress".equals(type)) {
            // An empty branch means the recycled view is already the right class and is returned
            // as is. Otherwise a new view replaces it, and the old one is dropped.
            if (convertView instanceof IAEBabyProgressView) {

            } else {
                convertView = new IAEBabyProgressView(context);
            }

        } else if ("fetal_video".equals(type)) {
            if (convertView instanceof IAEFetalVideoView) {

            } else {
                convertView = new IAEFetalVideoView(context);
            }

        } else if ("show_weight".equals(type)) {
            if (convertView instanceof IAECurrentWeightView) {

            } else {
                convertView = new IAECurrentWeightView(context);
            }

        } else if ("learn_more".equals(type)) {
            if (convertView instanceof IAELearnMoreView) {

            } else {
                convertView = new IAELearnMoreView(context);
            }

        } else if ("body_progress".equals(type)) {
            if (convertView instanceof IAEBodyProgressView) {

            } else {
                convertView = new IAEBodyProgressView(context);
            }

        } else if ("pregnancy_video".equals(type)) {
            if (convertView instanceof IAEPregnancyVideoView) {

            } else {
                convertView = new IAEPregnancyVideoView(context);
            }

        } else if ("pregnancy_article".equals(type)) {
            if (convertView instanceof IAEArticleView) {

            } else {
                convertView = new IAEArticleView(context);
            }

        } else if ("todo_list".equals(type)) {
            if (convertView instanceof IAEToDoView) {

            } else {
                convertView = new IAEToDoView(context);
            }

        } else if ("health_tip".equals(type)) {
            if (convertView instanceof IAEHealthTipView) {

            } else {
                convertView = new IAEHealthTipView(context);
            }

        } else if ("top_symptom_one".equals(type)) {
            // A null convertView already fails instanceof, so null always leads to a new view.
            if (convertView instanceof IAESymptomView && convertView != null) {

            } else {
                convertView = new IAESymptomView(context);
            }
            // The id is set after the reuse check, so a symptom view recycled from another slot is
            // renumbered. Ids 1, 2 and 3 mark the first, second and third top symptom.
            convertView.setId(1);
        } else if ("top_symptom_two".equals(type)) {
            if (convertView instanceof IAESymptomView && convertView != null) {

            } else {
                convertView = new IAESymptomView(context);
            }
            convertView.setId(2);
        } else if ("top_symptom_three".equals(type)) {
            if (convertView instanceof IAESymptomView && convertView != null) {

            } else {
                convertView = new IAESymptomView(context);
            }
            convertView.setId(3);
        } else if ("add_symptom".equals(type)) {
            if (convertView instanceof IAEAddSymptomView) {

            } else {
                convertView = new IAEAddSymptomView(context);
            }

        } else if ("baby_arrived_question".equals(type)) {
            if (convertView instanceof IAEAskBabyArrivedView) {

            } else {
                // Only a newly built view gets the given fragment. A reused view keeps the
                // fragment it was built with.
                convertView = new IAEAskBabyArrivedView(context, pf);
            }

        } else if ("new_pregnancy".equals(type)) {
            if (convertView instanceof IAEAskNewPregnancyView) {

            } else {
                convertView = new IAEAskNewPregnancyView(context);
            }

        } else if ("cross_sell_other_app".equals(type)) {
            if (convertView instanceof IAEMddCrossSellView) {

            } else {
                convertView = new IAEMddCrossSellView(context);
            }

        } else if ("recent_post".equals(type)) {
            // No day or weekly table in IAEDataUtil lists recent_post, so only callers with their
            // own type lists reach this branch.
            if (convertView instanceof IAEHomeForumView) {

            } else {
                convertView = new IAEHomeForumView(context);
            }

        } else if ("symptom_recap".equals(type)) {

            if (convertView instanceof IAESymptomRecapView) {

            } else {
                convertView = new IAESymptomRecapView(context);
            }
        } else if ("baby_announcement".equals(type)) {
            if (convertView instanceof IAEAnnounceView) {

            } else {
                convertView = new IAEAnnounceView(context);
            }
        }

        // Types with no branch, such as top_symptoms or ask_baby_info from IAEDataUtil's lists,
        // return the incoming view unchanged, which may be null. A view of another class makes
        // this cast throw ClassCastException.
        return (IAEHomeListCellView) convertView;
    }
}
