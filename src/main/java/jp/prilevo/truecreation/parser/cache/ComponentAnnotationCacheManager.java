/*
 * Caches, per class, the fields that carry a ComponentAttribute annotation, with their defaults
 * already converted to typed values. getFieldsCache builds a ComponentFieldAnnotaionCacheManager
 * on the first request for a class by feeding each declared field to addField. It then stores that
 * manager, so later calls for the same class reuse it. addField reads the annotation, parses
 * defaultValue by its type and records the entry under the field name. The inner manager then
 * answers lookups by name or returns all entries.
 */
package jp.prilevo.truecreation.parser.cache;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import jp.prilevo.truecreation.parser.ComponentAttribute;
import jp.prilevo.truecreation.parser.ContentParser;
import jp.prilevo.truecreation.utility.ColorUtil;
import jp.prilevo.truecreation.utility.StringUtil;

public class ComponentAnnotationCacheManager {

	/*
	 * フィールド注釈キャッシュ
	 */
	private HashMap<Class<?>, ComponentFieldAnnotaionCacheManager> _cache = new HashMap<Class<?>, ComponentFieldAnnotaionCacheManager>();

	//********************************
	// コンストラクタ／デストラクタ
	//********************************

	public ComponentAnnotationCacheManager() {
	}

	//********************************
	// パブリックメソッド
	//********************************

	public ComponentFieldAnnotaionCacheManager getFieldsCache(Class<?> instanceClazz) {
		ComponentFieldAnnotaionCacheManager ret = _cache.get(instanceClazz);

		// キャッシュに載ってねぇ…。
		if (ret == null) {

			// クラスの全宣言フィールドを取得
			ret = new ComponentFieldAnnotaionCacheManager();
			// getDeclaredFields includes private fields but not inherited ones, so annotated
			// superclass fields are not cached for a subclass.
			Field[] fields = instanceClazz.getDeclaredFields();
			for (Field f : fields) {
				ret.addField(f);
			}

			_cache.put(instanceClazz, ret);
		}

		return ret;
	}

	//***********************************************************************
	// ComponentFieldAnnotaionCacheManager
	//***********************************************************************

	/**
	 * 1クラス単位でのField管理
	 * 
	 */
	public class ComponentFieldAnnotaionCacheManager {

		/* フィールド名ごとのフィールド注釈キャッシュ */
		private HashMap<String, ComponentFieldAnnotaion> _cache = new HashMap<String, ComponentFieldAnnotaion>();

		private void addField(Field field) {

			// フィールド指定が無ければ離脱
			if (field == null) {
				return;
			}

			// 対象フィールドは読み込み可にする
			field.setAccessible(true);

			try {
				// Unannotated fields are skipped, so get returns null for their names.
				ComponentAttribute annotation = field.getAnnotation(ComponentAttribute.class);

				// フィールドに注釈があれば解析
				if (annotation != null) {
					ComponentFieldAnnotaion field_cache = new ComponentFieldAnnotaion(true);
					field_cache.field = field;
					field_cache.type = annotation.type();
					field_cache.scaling = annotation.scaling();
					field_cache.defaultValue = annotation.defaultValue();
					// Only the slot matching the type is filled. For example, an INTEGER default
					// of "2.7" parsed as 2.7f is cast and truncated to 2.
					switch (field_cache.type) {
					case STRING:
						field_cache.defaultObject = field_cache.defaultValue;
						break;
					case INTEGER:
						field_cache.defaultInt = (int) StringUtil.parseFloat(field_cache.defaultValue);
						break;
					case FLOAT:
						field_cache.defaultFloat = StringUtil.parseFloat(field_cache.defaultValue);
						break;
					case DOUBLE:
						field_cache.defaultDouble = StringUtil.parseDouble(field_cache.defaultValue);
						break;
					case COLOR:
						field_cache.defaultInt = ColorUtil.parseColor(field_cache.defaultValue);
						break;
					case DIMENSION:
						// A dimension default is converted as dp unless scaling is NO_SCALING.
						boolean is_dp = field_cache.scaling != ComponentAttribute.ScalingType.NO_SCALING;
						field_cache.defaultInt = ContentParser.convertAttributeDimension(field_cache.defaultValue, 0, is_dp);
						break;
					case LINES:
						field_cache.defaultInt = ContentParser.convertAttributeLines(field_cache.defaultValue, 0);
						break;
					case ENUM:
						// The enum converter also receives this cache entry itself.
						field_cache.defaultObject = ContentParser.convertAttributeEnum(field, field_cache.defaultValue, field_cache);
						break;
					}

					// An exception while converting a default jumps to the catch before this put,
					// so that field is left out of the cache entirely.
					_cache.put(field.getName(), field_cache);
				}
			} catch (Exception e) {
				// 解析できないフィールドは無視する
			}
		}

		public Set<Map.Entry<String, ComponentFieldAnnotaion>> getFields() {
			// Returns the HashMap's live entry view, in no defined order; removing through it
			// changes the cache.
			return _cache.entrySet();
		}

		public ComponentFieldAnnotaion get(String fieldName) {
			return _cache.get(fieldName);
		}
	}

}
