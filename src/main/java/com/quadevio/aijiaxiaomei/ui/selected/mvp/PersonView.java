/*
 * Callback contract through which a presenter hands a fetched list of PersonDepart entries to its
 * view, on top of ILCEView.
 */
package com.quadevio.aijiaxiaomei.ui.selected.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.PersonDepart;

import java.util.List;

public interface PersonView extends ILCEView {
    void getPersons(List<PersonDepart> personList);
}
