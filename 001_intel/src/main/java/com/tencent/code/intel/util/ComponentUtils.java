/*
 * Swing tree helpers that search a component's descendants by class, walk up to the nearest
 * ancestor of a class, or visit every descendant. The downward searches only descend through
 * JComponent containers, so children of plain AWT containers are not reached.
 */
package com.tencent.code.intel.util;

import java.awt.Component;
import java.awt.Container;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Consumer;

import javax.swing.JComponent;

public class ComponentUtils {
  /**
   * Depth-first, parent before children, and includes the starting component itself; returns an
   * empty list when nothing matches.
   */
  public static <T extends JComponent> List<T> findTargetComponents(Component component, Class<T> targetClass) {
    List<T> result = new ArrayList<>();
    if (targetClass.isInstance(component)) {
      result.add(targetClass.cast(component));
    }
    if (component instanceof JComponent) {
      for (Component child : ((JComponent) component).getComponents()) {
        result.addAll(findTargetComponents(child, targetClass));
      }
    }
    return result;
  }
  /**
   * Returns the first match in depth-first order, checking the starting component first, or null
   * if there is none.
   */
  public static <T extends JComponent> Component findTargetComponent(Component component, Class<T> targetClass) {
    if (targetClass.isInstance(component)) {
      return targetClass.cast(component);
    }
    if (component instanceof JComponent) {
      for (Component child : ((JComponent) component).getComponents()) {
        Component foundComponent = findTargetComponent(child, targetClass);
        if (foundComponent != null) {
          return targetClass.cast(foundComponent);
        }
      }
    }
    return null;
  }

  /**
   * Starts at the parent, so the component itself is never returned. It walks up until the root's
   * null parent and returns null if no ancestor matches.
   */
  public static <T extends Container> T findParent(Component component, Class<T> parentClass) {
    Container parent = component.getParent();
    while (parent != null) {
      if (parentClass.isInstance(parent)) {
        return parentClass.cast(parent);
      }
      parent = parent.getParent();
    }
    return null;
  }


  /**
   * Breadth-first visit from the given component. The handler runs on a parent before its
   * children, and non-JComponent children are skipped together with their subtrees.
   */
  public static void foreachChildComponent(JComponent component, Consumer<JComponent> handler) {
    LinkedList<JComponent> componentList = new LinkedList<>();
    componentList.offer(component);
    while (componentList.size() > 0) {
      JComponent child = componentList.poll();
      // Skips null entries so the handler never receives null.
      if (child != null) {
        handler.accept(child);
        for (Component jComponent : child.getComponents()) {
          if (jComponent instanceof JComponent) {
            componentList.offer((JComponent) jComponent);
          }
        }
      }
    }
  }
}
