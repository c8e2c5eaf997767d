/*
 * Before encoding a split button that isn't already disabled, decides from the user's permissions
 * whether to disable it. Super admins pass, as do command types outside the configured check list.
 * Otherwise a key built from the selected menu's package and the command type is looked up in the
 * Spring "methodMap" bean, and only a config attribute equal to the user's login id enables the
 * button.
 */
package com.evlanor.fm.component;

import com.evlanor.fm.security.UserVO;
import com.evlanor.fw.runtime.util.PropertyManager;
import com.evlanor.fw.runtime.util.SpringBeanUtil;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.List;

import javax.faces.context.FacesContext;
import javax.faces.render.FacesRenderer;

import org.primefaces.component.splitbutton.SplitButton;
import org.primefaces.component.splitbutton.SplitButtonRenderer;
import org.springframework.security.access.ConfigAttribute;

@FacesRenderer(componentFamily = "org.primefaces.component", rendererType = "SSplitButton")
public class SSplitButtonRenderer extends SplitButtonRenderer {

	@Override
	protected void encodeMarkup(FacesContext context, SplitButton button) throws IOException {
		SSplitButton comp = (SSplitButton) button;
		if (!comp.isDisabled()) {
			// Starts disabled, so any exception below, such as a null cmdType reaching contains,
			// leaves the button disabled.
			boolean isDisabled = true;

			final String methodName = comp.getCmdType();

			try {
				if (!UserVO.isSuperAdmin() && PropertyManager.getString("permission.method.check.types", "select,insert,update,delete,print").contains(methodName)) {
					@SuppressWarnings("unchecked")
					LinkedHashMap<String, List<ConfigAttribute>> methodMap = (LinkedHashMap<String, List<ConfigAttribute>>) SpringBeanUtil.getBean("methodMap");
					// E.g. package "a.b" gives "a.b..*@", which becomes "a.b..*Service.*.insert.*"
					// for insert and "a.b..*View.*.print" for print.
					String currentButtonKey = UserVO.getUser().getUserMenuManager().getSelectedMenu().getPkgNm() + "..*@";
					if ("print".equals(methodName)) {
						currentButtonKey = currentButtonKey.replace("@", "View.*.print");
					} else {
						currentButtonKey = currentButtonKey.replace("@", "Service.*." + methodName + ".*");
					}
					List<ConfigAttribute> configs = methodMap.get(currentButtonKey);
					if (configs != null) {
						for (ConfigAttribute config : configs) {
							if (config.getAttribute().equals(UserVO.getUser().getLoginId())) {
								isDisabled = false;
								break;
							}
						}
					}
				} else {
					isDisabled = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			comp.setDisabled(isDisabled);
		}

		super.encodeMarkup(context, button);
	}
}
