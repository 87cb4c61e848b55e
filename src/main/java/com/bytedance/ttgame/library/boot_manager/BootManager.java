/*
 * Singleton that finds boot tasks, orders them and runs them as lifecycle triggers arrive. config
 * must come first, because fillTasks builds every task with the SubModuleContext it creates;
 * loadBootTasks then loads each module's Task class by reflection, registers it and its subTasks
 * in bootTasks keyed by class, and orders them through DirectedGraph. onTrigger lets each trigger
 * value through at most once via its AtomicBoolean and calls runTask, which hands every task the
 * trigger on the thread or executor its runOn selects. Trigger 4 tasks start only after both 2 and
 * 4 have arrived.
 */
package com.bytedance.ttgame.library.boot_manager;

import android.os.Looper;
import android.os.SystemClock;
import android.util.Log;

import com.bytedance.ttgame.library.module_manager.Component;
import com.bytedance.ttgame.library.module_manager.ModuleManager;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicBoolean;

public class BootManager {
  private static final String TAG = "BootManager";
  private static volatile BootManager sInstance;
  /**
   * Null until config is called; then isDowngrade returns false, getBootTaskMonitor returns null
   * and getConfig throws.
   */
  private BootConfig config = null;
  /**
   * One task per class: registering the same class again replaces the earlier instance.
   */
  private final Map<Class<?>, BootTask> bootTasks = new ConcurrentHashMap<>();
  /**
   * Topological order from sort; used only while its size equals that of bootTasks, otherwise
   * callers fall back to the map's unordered values.
   */
  private final ArrayList<BootTask> sortedTasks = new ArrayList<>();
  // 接口调用方是否调用init
  private final AtomicBoolean sdkInitTrigger = new AtomicBoolean(false);

  // 首页界面触发trigger&event
  private final AtomicBoolean afterMainTrigger = new AtomicBoolean(false);
  // 获取到did的trigger&event
  private final AtomicBoolean afterDidGetTrigger = new AtomicBoolean(false);
  // attachBaseContext trigger&event
  private final AtomicBoolean attachBaseContextTrigger = new AtomicBoolean(false);
  // 获取到did和iid的trigger&event
  private final AtomicBoolean afterDidAndIidGetTrigger = new AtomicBoolean(false);
  // 所有模块加载完毕
  private final AtomicBoolean afterModuleInitTrigger = new AtomicBoolean(false);

  /**
   * Created by config; tasks built before config receive null as their context.
   */
  private SubModuleContext moduleContext = null;
  private boolean subProcessLimitFlag = false;
  private String subProcessName = "";

  private BootManager() {

  }

  /**
   * Double-checked locking; the volatile field makes the built instance visible to threads that
   * skip the lock.
   */
  public static BootManager getInstance() {
    if(sInstance == null){
      synchronized(BootManager.class){
        if(sInstance == null){
          sInstance = new BootManager();
        }
      }
    }
    return sInstance;
  }

  // 自动化加载module下的task
  public void loadBootTasks() {
    long start = SystemClock.uptimeMillis();
    List<Component> components = ModuleManager.INSTANCE.getAllComponents();
    // An empty list is only logged and still reaches sort, which returns at once for an empty map.
    if (components.size() == 0) {
      Log.e(TAG, "can not find any modules, please check !!");
    } else {
      for (Component component : components) {
        try {
          // The class name is the fixed module package, then the component name, then .Task, so a
          // component named foo gives module.foo.Task under that package.
          String taskAddress = "com.bytedance.ttgame.module." + component.getName() + ".Task";
          fillTasks(Class.forName(taskAddress));
        } catch (Throwable e) {
          // A missing class and any failure inside fillTasks both land here and are only logged at
          // verbose level; only the adattribution component gets a second try through its impls.
          Log.v(TAG, "load boot task failed " + component.getName());
          if (component.getName().equals("adattribution")) {
            loadBootTasksFormImpls(component);
          }
        }
      }
    }
    sort();
    long cost = SystemClock.uptimeMillis() - start;
    Log.d(TAG, "loadBootTasks finished and cost " + cost);
  }

  /**
   * 从组件的impls中加载task
   */
  private void loadBootTasksFormImpls(Component component) {
    // Each impl key is tried as a module name with the same .Task suffix; a failure is logged for
    // that key and the loop goes on.
    Set<String> implNames = component.getImpls().keySet();
    for (String implName : implNames) {
      try{
        fillTasks(Class.forName("com.bytedance.ttgame.module." + implName + ".Task"));
      } catch (Throwable throwable) {
        Log.v(TAG, "load boot task from impls failed " + implName);
      }
    }
  }

  /**
   * 接口调用后设置config对象
   */
  public void config(BootConfig config) {
    this.config = config;
    // The context is made here, so calling config again affects only tasks created afterwards.
    this.moduleContext = new SubModuleContext(config.getContext(), config.getSdkConfig());
  }

  /**
   * 手动注册的方式
   */
  public void addTask(Class<?> clz) {
    // A task added after loadBootTasks is missing from sortedTasks, so the size check makes later
    // runs use the unordered map values.
    try {
      fillTasks(clz);
    } catch (Throwable e) {
      Log.e(TAG, "add boot task failed " + clz.getName());
    }
  }

  private BootConfig getConfig() {
    if (config == null) {
      throw new IllegalArgumentException("must set config before call getInstance");
    }
    return config;
  }

  void addTask(Class<?> taskCls, BootTask task) {
    try {
      // ConcurrentHashMap throws on a null key or task; that is caught and logged instead of
      // reaching the caller.
      bootTasks.put(taskCls, task);
    } catch (Throwable t) {
      Log.e(TAG, "add task failed," + t.toString());
    }
  }

  public BootTask getTask(Class<?> taskCls) {
    return bootTasks.get(taskCls);
  }

  private void fillTasks(Class<?> taskCls) {
    try {
      // Only a public constructor taking exactly one SubModuleContext is found; a class without
      // one throws NoSuchMethodException, which sneakyThrow passes on.
      Constructor<? extends BootTask> bootTaskConstructor = (Constructor<? extends BootTask>) taskCls.getConstructor(SubModuleContext.class);
      BootTask task = bootTaskConstructor.newInstance(moduleContext);
      addTask(taskCls, task);

      List<BootTask> subTasks = task.subTasks();
      if (subTasks == null) {
        return;
      }
      for (BootTask subTask : subTasks) {
        // Subtasks are keyed by their runtime class, so two subtasks of one class keep only the
        // last, and one sharing a class with a top-level task replaces it.
        addTask(subTask.getClass(), subTask);
      }
    } catch (Throwable t) {
      // Rethrows the original throwable, checked ones included, without wrapping, so callers'
      // catch blocks see the real cause.
      throw sneakyThrow(t);
    }
  }

  private void sort() {
    if (bootTasks.size() <= 0) {
      return;
    }
    try {
      DirectedGraph graph = new DirectedGraph();
      graph.buildGraph(bootTasks);
      // If building or sorting throws, addAll never runs and sortedTasks stays as it was, so later
      // runs fall back to map order.
      sortedTasks.addAll(graph.topologicalSort());
    } catch (Throwable t) {
      Log.e(TAG, "sorted tasks failed, " + t.toString());
    }
  }

  public void onTrigger(@TriggerType int trigger) {
    Log.d(TAG, "onTrigger " + trigger);
    // In downgrade mode trigger 1 bypasses the once-only flags and the executors: doInit runs for
    // every task on the calling thread, in sorted order when the sort covered all tasks.
    if (isDowngrade() && trigger == 1) {
      Log.e(TAG, "enter downgrade mode and init all tasks");
      if (sortedTasks.size() == bootTasks.size()) {
        for (BootTask task : sortedTasks) {
          task.doInit();
        }
      } else {
        for (BootTask task : bootTasks.values()) {
          task.doInit();
        }
      }
      return;
    }
    // Values other than 1, 2, 4, 8, 16 and 32, and repeats of one already handled, end up doing
    // nothing.
    if (trigger == 4
        && afterMainTrigger.compareAndSet(false, true)) {
      // didget和首页的trigger都需要执行，需要控制一前一后
      tryTriggerMainActivityTasks();
    } else if (trigger == 1
        && sdkInitTrigger.compareAndSet(false, true)) {
      runTask(trigger);
    } else if (trigger == 2
        && afterDidGetTrigger.compareAndSet(false, true)) {
      runTask(trigger);
      // Trigger 2 dispatches its own tasks first and then checks whether trigger 4 tasks may
      // start, so those are dispatched after 2's.
      tryTriggerMainActivityTasks();
    } else if (trigger == 8) {
      if (attachBaseContextTrigger.compareAndSet(false, true)) {
        runTask(trigger);
      }
    } else if (trigger == 16) {
      if (afterDidAndIidGetTrigger.compareAndSet(false, true)) {
        runTask(trigger);
      }
    } else if (trigger == 32 &&
        afterModuleInitTrigger.compareAndSet(false, true)) {
      runTask(trigger);
    }
  }

  public void onRelease() {
    Log.e(TAG, "onRelease");
    // Release reaches every task by the same ordering rule as runTask, on the calling thread,
    // whatever triggers have run.
    if (sortedTasks.size() == bootTasks.size()) {
      for (BootTask task : sortedTasks) {
        task.release();
      }
    } else {
      for (BootTask task : bootTasks.values()) {
        task.release();
      }
    }
  }

  private boolean isDowngrade() {
    if (config == null) {
      return false;
    }
    return config.isDowngrade();
  }

  private void runTask(int type) {
    // Computed once per call, before any task is dispatched.
    boolean isMainThread = (Thread.currentThread() == Looper.getMainLooper().getThread());
    // For example, with five registered tasks and a failed sort, sortedTasks holds 0 entries, 0
    // differs from 5, and the map values are used.
    Iterable<BootTask> tasks = sortedTasks.size() == bootTasks.size() ? sortedTasks : bootTasks.values();
    for (BootTask task : tasks) {
      // runOn 0 runs inline when already on the main thread and otherwise is posted to the main
      // executor; 1 goes to the serial executor and 3 to the idle one; any other value matches no
      // case, so that task is skipped for this trigger.
      switch (task.runOn()) {
        case 0:
          // 主线程
          if (isMainThread) {
            task.clearFlagAndTryStart(type);
          } else {
            // Without a config getConfig throws here, which ends the loop for the remaining tasks.
            getConfig().getMainExecutor().execute(new Runnable() {
              @Override
              public void run() {
                task.clearFlagAndTryStart(type);
              }
            });
          }
          break;
        case 1:
          getConfig().getSerialExecutor().execute(new Runnable() {
            @Override
            public void run() {
              task.clearFlagAndTryStart(type);
            }
          });
          break;
        case 3:
          getConfig().getIdleExecutor().execute(new Runnable() {
            @Override
            public void run() {
              task.clearFlagAndTryStart(type);
            }
          });
          break;
      }
    }
  }

  private void tryTriggerMainActivityTasks() {
    // Both flags must be set; if 4 arrives first while 2 is still false nothing runs, and when 2
    // arrives later its branch calls this and the trigger 4 tasks start.
    if (afterDidGetTrigger.get() && afterMainTrigger.get()) {
      runTask(4);
    }
  }

  IBootTaskMonitor getBootTaskMonitor() {
    if (config != null) {
      return config.getTaskMonitor();
    }
    return null;
  }

  public void waitTasks(BootTaskType types) {
    try {
      Class<?>[] taskClassArr = types.value();
      if (taskClassArr.length > 0) {
        for (Class<?> taskClass : taskClassArr) {
          // getTask returns null for a class never registered; the resulting exception is caught
          // below, so later classes in the list are not waited on.
          BootManager.getInstance().getTask(taskClass).waitInit();
        }
      }
    } catch (Throwable t) {
      Log.e(TAG, "服务方法调用时，确保初始化任务完成出错 " + t.toString());
    }
  }

  /**
   * 设置受限的子进程名并开启限制标记
   */
  public void setLimitSubProcessName(String subProcessName) {
    this.subProcessName = subProcessName;
    // Nothing in this class resets the flag, so once set it stays true for the life of the
    // singleton.
    this.subProcessLimitFlag = true;
  }

  public boolean isSubProcessLimitFlag() {
    return subProcessLimitFlag;
  }

  public String getSubProcessName() {
    return subProcessName;
  }

  // 原样抛出异常，不做包装
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    // The cast to T is erased at runtime, so a checked exception is thrown as is; the
    // RuntimeException return type only lets callers write throw sneakyThrow(t).
    throw (T) thrown;
  }
}
