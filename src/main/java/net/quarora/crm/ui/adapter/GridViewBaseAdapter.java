/*
 * Backs a grid of contacts that can end with an add tile and a delete tile. It also toggles a
 * delete mode, in which tapping a contact reports it for removal instead of opening it. init
 * copies the caller's data list into gridData and appends an empty ContactDALExNew placeholder for
 * each tile, so getCount and getItem see the contacts first and the tiles last. getView picks a
 * tile or contact binding by comparing the position with getCount, using the same add and delete
 * flags and data size that init used. Flag setters and edits to the caller's list take effect only
 * after notifyDataSetChanged reruns init, and setViewResource must be called before the grid asks
 * for its first view.
 */
package net.quarora.crm.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quarora.widgetlib.media.photo.imageloader.QuaroraImageLoader;

import java.util.ArrayList;
import java.util.List;

import net.quarora.crm.R;
import net.quarora.crm.data.dalex.ContactDALExNew;

public class GridViewBaseAdapter extends BaseAdapter {
    Context context;
    /**
     * Rebuilt on every init: the contacts from data, followed by up to two empty placeholders, one
     * for the add tile and one for the delete tile.
     */
    private List<ContactDALExNew> gridData = new ArrayList<ContactDALExNew>();
    /**
     * The caller's list, held by reference; init reads it, so changes to it show only after
     * notifyDataSetChanged.
     */
    List<ContactDALExNew> data;
    boolean operatorAdd = false; //默认不显示添加按钮
    boolean operatorReduce = false; //默认不显示减少按钮
    int viewResource;
    /**
     * Flipped by the delete tile, and by the add tile while already deleting; init forces it back
     * to false when data is empty, so an empty grid never stays in delete mode.
     */
    boolean isReducing = false; //默认不是减少模式

    /**
     * In delete mode without allCanReduce, every position up to and including this one shows no
     * delete mark and ignores taps; with the default 0, only the first contact is protected.
     */
    private int disableReducePosition = 0; //不可以删除的位置

    /**
     * 是否完全可删除
     */
    private boolean allCanReduce = false;

    /**
     * 操作按钮初始化表现参数
     */
    private int res_default = R.drawable.img_contact_default;
    private int res_add = R.drawable.img_grid_contact_add;
    private int res_reduce = R.drawable.img_grid_contact_delete;
    private OnGridItemClickListener onGridItemClickListener;

    public GridViewBaseAdapter(Context context, List<ContactDALExNew> data, boolean add, boolean delete) {
        this.data = data;
        this.context = context;
        operatorReduce = delete;
        operatorAdd = add;
        init();
    }

    /**
     * Same as the four-argument form, but replaces the placeholder, add and delete drawables that
     * the bindings later pass to the image loader.
     */
    public GridViewBaseAdapter(Context context, List<ContactDALExNew> data, boolean add, boolean delete, int iconDefault, int iconAdd, int iconReduce) {
        this.data = data;
        this.context = context;
        operatorReduce = delete;
        operatorAdd = add;
        res_default = iconDefault;
        res_add = iconAdd;
        res_reduce = iconReduce;
        init();
    }

    public void setAllCanReduce(boolean allCanReduce) {
        this.allCanReduce = allCanReduce;
    }

    public void setDisableReducePosition(int position) {
        disableReducePosition = position;
    }

    /**
     * Sets operatorAdd to the given value as is, so true shows the add tile; the change applies on
     * the next init.
     */
    public void setDisableOperatorAdd(boolean addFlag) {
        operatorAdd = addFlag;
    }

    public void setDisableOperatorReduce(boolean reduceFlag) {
        operatorReduce = reduceFlag;
    }

    /**
     * Example: 3 contacts with add and delete both on give 5 entries, with contacts at 0-2, the
     * add placeholder at 3 and the delete placeholder at 4. With data empty, only the add
     * placeholder is added, since a delete tile would have nothing to delete.
     */
    public void init() {
        //手动清空gridData后重新填充
        gridData.clear();
        gridData.addAll(data);

        //如果data的数据为空，重设置删除状态
        if (data.size() == 0) {
            isReducing = false;
        }

        //显示增加按钮
        if (operatorAdd) {
            //添加数据
            gridData.add(new ContactDALExNew());
        }

        //是否显示减少操作
        if (operatorReduce) {
            //data的数据为空，不显示删除操作
            if (data.size() > 0) {
                //添加数据
                gridData.add(new ContactDALExNew());
            }
        }
    }

    public void setViewResource(int viewResId) {
        viewResource = viewResId;
    }

    /**
     * Overridden so that each refresh first rebuilds gridData; calling super alone would leave
     * getCount on the old list.
     */
    public void notifyDataSetChanged() {
        init();
        super.notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return gridData.size();
    }

    @Override
    public Object getItem(int position) {
        return gridData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {
        ViewHolder viewHolder = null;

        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(viewResource, null);

            viewHolder = new ViewHolder();
            initItemView(viewHolder, convertView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ContactDALExNew contact = (ContactDALExNew) getItem(position);
        if (operatorAdd && operatorReduce) {
            if (data.size() > 0) {
                if (position == getCount() - 1) {
                    setReduceItem(convertView, viewHolder);
                } else if (position == getCount() - 2) {
                    setAddItem(convertView, viewHolder);
                } else {
                    setData(position, convertView, viewHolder, contact);
                }
            } else {
                if (position == getCount() - 1) {
                    setAddItem(convertView, viewHolder);
                } else {
                    setData(position, convertView, viewHolder, contact);
                }
            }
        } else if (operatorAdd) {
            if (position == getCount() - 1) {
                setAddItem(convertView, viewHolder);
            } else {
                setData(position, convertView, viewHolder, contact);
            }
        } else if (operatorReduce) {
            // With only delete enabled and data empty, init adds no placeholder, so getCount is 0
            // and this condition always holds whenever getView runs.
            if (data.size() > 0) {
                if (position == getCount() - 1) {
                    setReduceItem(convertView, viewHolder);
                } else {
                    setData(position, convertView, viewHolder, contact);
                }
            }
        } else {
            setData(position, convertView, viewHolder, contact);
        }
        return convertView;
    }

    /**
     * Callbacks for the grid; onAddClick, onReduceClick and onItemClick are called from the click
     * handlers set during binding.
     */
    public interface OnGridItemClickListener {
        void onAddClick();

        void onAddResult(List<ContactDALExNew> data);

        void onReduceClick(int position, ContactDALExNew contact);

        void onItemClick(int position);
    }

    /**
     * Binds a contact row. Every branch installs a new click listener because rows are recycled,
     * and a view would otherwise keep the handler of the item it showed before. The position
     * passed on equals the index in data, since placeholders only ever sit after the contacts.
     */
    public void setData(final int position, View convertView, ViewHolder viewHolder, final ContactDALExNew contact) {
        //显示默认头像
        QuaroraImageLoader.getInstance().displayImage(res_default, viewHolder.icon);

        // In delete mode, a tap reports the contact through onReduceClick instead of onItemClick.
        if (isReducing) {
            if (allCanReduce) {
                //直接显示删除按钮
                viewHolder.reduce.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onReduceClick(position, contact);
                        }
                    }
                });
            } else if (position <= disableReducePosition) {
                viewHolder.reduce.setVisibility(View.INVISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            } else {
                viewHolder.reduce.setVisibility(View.VISIBLE);
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (onGridItemClickListener != null) {
                            onGridItemClickListener.onReduceClick(position, contact);
                        }
                    }
                });
            }
        } else {
            // GONE outside delete mode, so the mark takes no space.
            viewHolder.reduce.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onItemClick(position);
                    }
                }
            });
        }
    }

    /**
     * Stored as the row's tag. The bindings read icon and reduce, and the tile bindings also read
     * name, so these must be set before any binding runs.
     */
    public class ViewHolder {
        public ImageView icon;
        public ImageView reduce;
        public TextView name;

        protected ViewHolder() {
        }
    }

    /**
     * Called once for each newly inflated row, before its holder is stored as the tag.
     */
    public void initItemView(ViewHolder viewHolder, View view) {

    }

    /**
     * The add tile hides the delete mark. Its tap first leaves delete mode if that is active, so a
     * first tap only ends deleting and a second tap asks the listener to add.
     */
    private void setAddItem(View convertView, ViewHolder viewHolder) {
        QuaroraImageLoader.getInstance().displayImage(res_add, viewHolder.icon);
        viewHolder.name.setText(context.getString(R.string.common_add));
        viewHolder.reduce.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isReducing) {
                    //退出删除
                    isReducing = (!isReducing);
                    notifyDataSetChanged();
                } else {
                    //添加数据
                    if (onGridItemClickListener != null) {
                        onGridItemClickListener.onAddClick();
                    }
                }
            }
        });
    }

    /**
     * Each tap toggles delete mode and reruns init and the redraw, so every contact row is rebound
     * with or without its delete mark.
     */
    private void setReduceItem(View convertView, ViewHolder viewHolder) {
        QuaroraImageLoader.getInstance().displayImage(res_reduce, viewHolder.icon);
        viewHolder.name.setText(context.getString(R.string.schedule_delete));
        viewHolder.reduce.setVisibility(View.GONE);
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //切换删除模式
                isReducing = (!isReducing);
                notifyDataSetChanged();
            }
        });
    }

    public void setOnGridItemClickListener(OnGridItemClickListener onGridItemClickListener) {
        this.onGridItemClickListener = onGridItemClickListener;
    }
}
