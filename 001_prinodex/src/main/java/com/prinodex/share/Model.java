/*
 * A DefaultListModel filled at construction from an array or a collection, keeping the given
 * order; the empty constructor gives an empty list.
 */
package com.prinodex.share;

import java.util.Collection;

import javax.swing.DefaultListModel;

class Model<T> extends DefaultListModel {
   public Model(T[] listData) {
      super();

      for(T e : listData) addElement((T)e);
   }

   public Model(Collection<T> listData) {
      super();

      for(T e : listData) addElement((T)e);
   }

   public Model() {
      super();
   }
}
