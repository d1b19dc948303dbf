/*
 * View contract for the department screen: on top of ILCEView it receives the DepartmentVO list
 * parsed by AcceptedPersenter.
 */
package com.quadevio.aijiaxiaomei.ui.appraisal.mvp;

import com.quadevio.aijiaxiaomei.data.base.ILCEView;
import com.quadevio.aijiaxiaomei.data.entitys.chooise.DepartmentVO;

import java.util.List;

public interface CompView extends ILCEView{

    /**
     * 获取所有部门
     */

    void getDepartments(List<DepartmentVO> vos);
}
