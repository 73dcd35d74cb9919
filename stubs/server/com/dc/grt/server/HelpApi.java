/*
 * Part of the replacement of the platform's API server (for the tests and the README's start):
 * the help area. Const.MORE_HELP (the help categories: ActMoreHelp, ActUserRecharge's guide link)
 * and Const.MORE_HELP_CONT (the articles of one category: ActMoreHelpCont).
 */
package com.dc.grt.server;

import org.json.JSONArray;
import org.json.JSONObject;

class HelpApi
{
	static void register(final ApiServer s)
	{
		s.route("Api/Article/findArticleType", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				JSONArray a = new JSONArray();
				for (int i = 0; i < s.state.helpTypes.length(); i++)
				{
					JSONObject t = s.state.helpTypes.getJSONObject(i);
					a.put(new JSONObject().put("id", t.getString("id")).put("type_name", t.getString("type_name")));
				}
				return ApiServer.reply("0", "获取成功").put("content", a);
			}
		});
		s.route("Api/Article/findArticleByParentId", new ApiServer.Handler()
		{
			@Override
			public Object handle(Req r) throws Exception
			{
				String id = r.p("id");
				boolean found = false;
				for (int i = 0; i < s.state.helpTypes.length(); i++)
					found |= s.state.helpTypes.getJSONObject(i).getString("id").equals(id);
				if (!found)
					return ApiServer.reply("1", "该分类不存在");
				JSONArray a = new JSONArray();
				for (int i = 0; i < s.state.articles.length(); i++)
				{
					JSONObject t = s.state.articles.getJSONObject(i);
					if (t.getString("parent_id").equals(id))
						a.put(new JSONObject().put("id", t.getString("id")).put("type_name", t.getString("type_name"))
								.put("type_content", t.getString("type_content")));
				}
				return ApiServer.reply("0", "获取成功").put("content", a);
			}
		});
	}
}
