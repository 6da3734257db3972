/*
 * Root of the app configuration, tying the version string to the tab bar, navigation bar and
 * assets; setAttribute fills only version, and the other parts are assigned directly as public
 * fields.
 */
package jp.prilevo.truecreation.datacontainer.appcontext;

import java.io.Serializable;

import jp.prilevo.truecreation.parser.IAttributeHolder;

public class AppContext implements Serializable, IAttributeHolder{

	private static final long serialVersionUID = 1L;

	public String version;
	public TabBar tabBar;
	public NavBar navBar;
	public Assets assets;

	@Override
	public void setAttribute(String key, String attribute) {
		if (key.equals("version")) {
			this.version = attribute;			
		}
	}
}
