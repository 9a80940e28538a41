/*
 * Keeps the category tree in a static cache, loaded once from a versioned cache file or from the
 * server, and answers lookups on it. Searches walk the tree depth first through each category's
 * childs list. getPostAdCategories prunes the cached tree itself, and getRoutedCategory follows
 * routing links between categories while merging their routing parameters into the result.
 */
package pl.velvolin.logic;

import android.content.Context;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import pl.velvolin.config.Config;
import pl.velvolin.data.Category;
import pl.velvolin.data.SimpleCategory;
import pl.velvolin.data.net.responses.CategoriesResponse;
import pl.velvolin.helpers.FileCache;

public class Categories {
    protected static ArrayList<Category> categories=null;

    /**
     * A category missing from counters gets an empty string, so counts from an earlier call are
     * cleared. Child lists must be non-null, since size() is called unchecked.
     */
    public static void updateCounters(final ArrayList<Category> categories, final HashMap<String, String> counters) {
        for(Category c: categories) {
            c.counter = counters.containsKey(c.id) ? counters.get(c.id): "";
            if(c.childs.size()>0) {
                Categories.updateCounters(c.childs, counters);
            }
        }
    }

    public static Category findCategory(Context context, String id) {
        return findCategory(context, id, null);
    }

    /**
     * Returns the first match in depth-first, list order. With no list and no cache it loads the
     * tree on the calling thread, which also fills the cache.
     */
    public static Category findCategory(Context context, String id, ArrayList<Category> lCategories) {
        if(lCategories == null) {
            lCategories = Categories.categories;
        }
        if( lCategories == null ) {
            Categories.getCategoriesFromCacheFileOrInternet(context);
            lCategories = Categories.getCategories();
        }

        if(lCategories!=null) {
            for(Category category: lCategories) {
                if (category.id.equals(id)) {
                    return category;
                } else {
                    if (category.childs != null && category.childs.size() > 0) {
                        category = findCategory(context, id, category.childs);
                        if(category != null) {
                            return category;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * searches subcategories till it finds proper category that is not related
     * and then returns a list with all the categories in hierarchy, starting from the top level
     * @param id - category id
     * @param categories - categories to search in
     * @return hierarchy of categories leading to the found one, or null if not found
     */
    public static List<Category> findNotRelatedCategoryWithParents(String id, ArrayList<Category> categories) {
        if(categories != null)
            return findNotRelatedCategoryWithParents(id, categories, new ArrayList<Category>());
        return null;
    }

    /**
     * The one hierarchy list goes down every branch but is only added to on success, so a failed
     * branch leaves it empty. A matching but related category is not returned; its children are
     * searched instead. Example: A > B > C with C matching gives [C], then B and A are inserted at
     * the front, giving [A, B, C].
     */
    public static List<Category> findNotRelatedCategoryWithParents(String id, ArrayList<Category> categories, List<Category> hierarchy) {
        List<Category> list = hierarchy;
        for (Category category : categories) {
            if (category.id.equals(id) && !category.related_category) {
                hierarchy.add(category);
                return hierarchy;
            } else if (category.childs != null && category.childs.size() > 0) {
                    List<Category> categoriesFromChild = findNotRelatedCategoryWithParents(id, category.childs, list);
                    if (categoriesFromChild != null) {
                        categoriesFromChild.add(0, category);
                        list = categoriesFromChild;
                        return list;
                    }
                }
        }
        list = null;
        return list;
    }

    public static void setCategories(ArrayList<Category> c) {
        Categories.categories = c;
    }

    public static ArrayList<Category> getCategories() {
        return Categories.categories;
    }

    public static ArrayList<Category> getCategories(Context context) {
        Categories.prepareCategories(context);
        return Categories.categories;
    }

    /**
     * Loads only while the cache is null; later calls keep the loaded tree.
     */
    public static void prepareCategories(Context context) {
        if(Categories.categories==null)
            Categories.categories = Categories.getCategoriesFromCacheFileOrInternet(context);
    }

    public static ArrayList<Category> getCategoriesFromCacheFileOrInternet(Context context) {
        ArrayList<Category> items = null;
        String cacheName = "categoriesDefinitions"+Config.categoryVersion;

        try {
            items = FileCache.readCategories(context, cacheName);
        } catch( IOException e) {
        }

        // The server is asked when the cache file is missing, unreadable or empty, and on every
        // call while Config.canChangeApiDomain() is true. Because the version is in the file name,
        // a new categoryVersion never reads an older file.
        if(Config.canChangeApiDomain() || items==null || items.size()==0) {
            CategoriesResponse ob = CommunicationV2.getCategories();
            for (Category c: ob.categories) {
                c.initializeCategories();
            }
            items = new ArrayList<>();
            items.addAll(ob.categories);

            // Only a non-empty list is written; write failures are ignored and the list is still
            // cached in memory.
            if(items.size()>0) {
                try {
                    FileCache.writeCategories(context, cacheName, items);
                } catch (IOException e) {
                }
            }
        }

        Categories.setCategories(items);
        return items;
    }

    /**
     * Keeps top-level categories that allow adding or have children. The pruning removes entries
     * from the cached categories' own child lists, so afterwards findCategory and the other
     * lookups see only the post-ad branches.
     */
    public static ArrayList<Category> getPostAdCategories(Context context) {
        Categories.prepareCategories(context);
        ArrayList<Category> postAdCategories = new ArrayList<>();
        for(Category c: categories) {
            if(c.isAddingCategory() || (c.childs != null && c.childs.size()>0)) {
                Categories.filterPostAdingChilds(c.childs);
                postAdCategories.add(c);
            }
        }
        return postAdCategories;
    }

    /**
     * A child is dropped when it neither allows adding nor has children. This check runs before
     * its subtree is pruned, so a non-adding parent P whose only child L is a non-adding leaf
     * survives with an empty list.
     */
    protected static ArrayList<Category> filterPostAdingChilds(ArrayList<Category> childs) {

        Iterator<Category> iterator = childs.iterator();
        while( iterator.hasNext() ) {
            Category c = iterator.next();
            if( ! c.isAddingCategory() && ( c.childs== null || c.childs.size()<=0) ) {
                iterator.remove();
                continue;
            }
            c.childs = Categories.filterPostAdingChilds(c.childs);
        }

        return childs;
    }

    /**
     * @param context
     * @param categorySimple
     * @param isAdding in case that category is routed while adding adverts
     * @return returns routed category or passed one (if no routing needed)
     */
    public static SimpleCategory getRoutedCategory(Context context, Category categorySimple, Boolean isAdding) {
        // Follows searchRoutingParams.categoryId hop by hop, replacing the result with a copy of
        // each target, until a category has no routing params or its target is not found. A null
        // categoryId routes to category "0" and ends the loop.
        Category.SearchRoutingParams finalCategoryRoutingParams = null;
        SimpleCategory cat = new SimpleCategory(categorySimple);
        Category category = categorySimple;

        boolean nextIteration = true;

        while(nextIteration) {
            nextIteration = false;
            Category routedCategory = null;
            if(category != null && category.searchRoutingParams != null) {
                if (category.searchRoutingParams.categoryId != null) {
                    routedCategory = Categories.findCategory(context, category.searchRoutingParams.categoryId);
                    if(routedCategory!=null) {
                        nextIteration = true;
                        // When adding and the current result has an adding name, the name carries
                        // over and the id of this hop's routing category is stored. So if both
                        // hops of A to B to C carry a name, the stored id is B's.
                        if(isAdding) {
                            if(cat.addingName != null) {
                                String addingName = cat.addingName;
                                cat = new SimpleCategory(routedCategory);
                                cat.oryginalCategoryId = category.id;
                                cat.name = addingName;
                            } else {
                                cat = new SimpleCategory(routedCategory);
                            }
                        } else {
                            cat = new SimpleCategory(routedCategory);
                        }
                        // The target's params are merged before the routing category's own, and
                        // putAll overwrites, so on a shared key the routing category's value wins.
                        finalCategoryRoutingParams = mergeRoutingParams(routedCategory.searchRoutingParams, finalCategoryRoutingParams);
                    }
                } else {
                    // przekieruj na brak kategorii
                    routedCategory = Categories.findCategory(context, "0");
                    if(routedCategory!=null) {
                        cat = new SimpleCategory(routedCategory);
                    }
                }
                finalCategoryRoutingParams = mergeRoutingParams(category.searchRoutingParams, finalCategoryRoutingParams);
            }
            if(nextIteration) {
                category = routedCategory;
            }
        }

        cat.searchRoutingParams = finalCategoryRoutingParams;
        return cat;
    }

    private static Category.SearchRoutingParams mergeRoutingParams(Category.SearchRoutingParams src,
                                                          Category.SearchRoutingParams target) {
        // Copies only when the source has values; otherwise target is returned as is, possibly
        // null.
        if (src != null && src.hasValuesInRoutingParams()) {
            target = createParamsIfNotExists(target);
            target.params.routingParams.putAll(src.params.routingParams);
        }
        return target;
    }

    private static Category.SearchRoutingParams createParamsIfNotExists(Category.SearchRoutingParams target) {
        if (target == null || target.params == null) {
            target = new Category.SearchRoutingParams();
            target.params = new Category.Params();
        }
        return target;
    }
}
