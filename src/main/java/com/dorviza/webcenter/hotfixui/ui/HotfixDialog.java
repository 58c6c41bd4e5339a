/*
 * Drives the hotfix installer window through three body stages: an info panel with install
 * buttons, an install-progress panel, and a result panel. Each stage is swapped into the frame's
 * center and south slots beneath a fixed header. Swing work stays on the event thread, while
 * service checks, the installer run and server starts go through MainWorkerQueue, with invokeLater
 * carrying results back. Cancellation state is shared under one lock between the cancel button,
 * the window-close handler and the installer's progress callbacks. With a non-interactive theme
 * the install starts at once, and the process exits by itself after the result is shown.
 */
package com.dorviza.webcenter.hotfixui.ui;

import com.dorviza.webcenter.hotfixinstaller.list.Hotfix;
import com.dorviza.webcenter.hotfixinstaller.list.HotfixDisplayUtils;
import com.dorviza.webcenter.hotfixui.install.HotfixInstallMgr;
import com.dorviza.webcenter.hotfixui.install.HotfixInstallationStep;
import com.dorviza.webcenter.hotfixui.install.IHotfixInstallProgressFeedback;
import com.dorviza.webcenter.hotfixui.install.MainWorkerQueue;
import com.dorviza.webcenter.hotfixui.install.OperationCancelledThrowable;
import com.dorviza.webcenter.hotfixui.install.discovery.DiscoveryException;
import com.dorviza.webcenter.hotfixui.install.discovery.IServerDiscovery;
import com.dorviza.webcenter.hotfixui.ui.animatedicons.AnimatedIconEnum;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

public class HotfixDialog {

  private HotfixDialogTheme theme;
  private Hotfix hotfix;
  private IServerDiscovery serverDiscovery;

  /**
   * Center and south components of the current stage; cleanupPreviousPanel removes them before the
   * next stage adds its own.
   */
  private JFrame frame;
  private JComponent currentActivePanel;
  private JPanel currentActiveButtons;
  /**
   * Set once a server shutdown step completes; it decides whether the success panel offers to
   * start the service again.
   */
  private boolean serverWasStopped = false;
  /**
   * Guards against a second install click while the running-service check and its confirmation are
   * still pending.
   */
  private boolean installClicked = false;

  /**
   * Lock shared by the close handler, the cancel button and the installer callbacks, so
   * canCancelInstall and isCancelled are read and written as one consistent pair.
   */
  private final Object cancelSyncOp = new Object();
  /**
   * True while the current step may be killed without harm, and true from the start, so closing
   * before any step runs exits at once. It is volatile because the worker thread writes it.
   */
  private volatile boolean canCancelInstall = true;
  /**
   * Set by the cancel button or by a fatal error; once set, every progress callback throws and
   * closing the window exits without a warning.
   */
  private volatile boolean isCancelled = false;

  /**
   * Builds and shows the frame, so it must run on the event thread, which create ensures.
   */
  private HotfixDialog(HotfixDialogTheme theme, Hotfix hotfix, IServerDiscovery serverDiscovery) {
    this.theme = theme;
    this.hotfix = hotfix;
    this.serverDiscovery = serverDiscovery;

    frame = new JFrame();
    frame.setPreferredSize(new Dimension(theme.windowWidth, theme.windowHeight));
    frame.setResizable(false);
    frame.setBackground(theme.backgroundColor);
    frame.getContentPane().setBackground(theme.backgroundColor);
    frame.setLayout(new BorderLayout());
    // Closing is left to the window listener below, which decides whether to exit, warn or ignore
    // the request.
    frame.setDefaultCloseOperation(WindowConstants.DO_NOTHING_ON_CLOSE);

    // Icon.
    List<Image> frameImages = new ArrayList<Image>();
    // Several icon sizes are supplied so the platform can choose a suitable one for each place the
    // icon appears.
    for (String iconName : Arrays.asList("logo_16px.png", "logo_32px.png", "logo_64px.png", "logo_128px.png")) {
      ImageIcon icon = new ImageIcon(HotfixDialogHeader.class.getResource("/com/dorviza/webcenter/hotfixui/images/" + iconName));
      frameImages.add(icon.getImage());
    }
    frame.setIconImages(frameImages);

    // Title.
    frame.setTitle("Hotfix " + HotfixDisplayUtils.toShortId(hotfix.id) + " for WebCenter " + hotfix.releasedVersion + " " + hotfix.releasedBuild.replace("R-" + hotfix.releasedVersion + "-", "r"));

    // Header panel.
    HotfixDialogHeader header = new HotfixDialogHeader(hotfix, theme);
    frame.add(header, BorderLayout.NORTH);

    // Body + CTA.
    if (theme.interactive) {
      // Interactive runs first show the description and let the user pick a part; otherwise
      // showInstallPanel begins installing during construction.
      showInfoPanel();
    } else {
      showInstallPanel();
    }

    // Warning about closing the window from the top button.
    frame.addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        // Double-check.

        if (!theme.interactive) {
          // In automated runs any close first needs an explicit Yes; No, Cancel or dismissing the
          // dialog leaves the window open.
          int confirmKill = JOptionPane.showConfirmDialog(frame, "This installation was started in an automated way.\n\nAre you really sure you want to force stop this installation?", "Interrupting automated installation...", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
          if (confirmKill != JOptionPane.YES_OPTION) {
            return;
          }
        }

        // If no unsafe step is running, or the install was already cancelled or failed, the
        // process exits with code 5 without further questions.
        synchronized(cancelSyncOp) {
          if (canCancelInstall || isCancelled) {
            e.getWindow().dispose();
            System.exit(5);
            return;
          }
        }

        // Reached only while a step that is not safe to kill is running; the user must confirm
        // once more before exit code 5.
        int confirmKill = JOptionPane.showConfirmDialog(frame, "Forcefully stopping the installation now might result in a broken WebCenter...\nIt is better to use the \"Cancel\" button instead!\n\nAre you sure you want to force the installation to stop now?", "Installation ongoing", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (confirmKill == JOptionPane.YES_OPTION) {
          e.getWindow().dispose();
          System.exit(5);
        }
      }
    });

    // Show the window.
    frame.pack();
    frame.setLocationRelativeTo(null);
    frame.setVisible(true);
  }

  
  /**
   * Builds a button whose content is one or two stacked, centered labels. With fill it is painted
   * in the theme color with white text; without fill it is white with the default text color.
   */
  private JButton makeButton(String label, String subLabel, boolean fill) {

    boolean hasSubLabel = subLabel != null;

    JButton btn = new JButton();
    if (fill) {
      btn.setBackground(this.theme.themeColor);
    } else {
      btn.setBackground(Color.white);
    }

    BoxLayout boxLayout = new BoxLayout(btn, BoxLayout.Y_AXIS);
    btn.setLayout(boxLayout);

    // First label.
    JLabel btnLabel = new JLabel(label);
    // With a sub label, the main label gets 6 px above and 2 px below so both lines fit; on its
    // own it gets 10 px on each side.
    btnLabel.setBorder(BorderFactory.createEmptyBorder(hasSubLabel ? 6 : 10, 10, hasSubLabel ? 2 : 10, 10));
    if (fill) {
      btnLabel.setForeground(Color.white);
    }
    btnLabel.setFont(theme.font.deriveFont(Font.BOLD, 16));
    btnLabel.setAlignmentX(0.5f);
    btn.add(btnLabel);

    // Sub label.
    if (hasSubLabel) {
      JLabel btnSubLabel = new JLabel(subLabel);
      btnSubLabel.setBorder(BorderFactory.createEmptyBorder(0, 10, hasSubLabel ? 6 : 10, 10));
      if (fill) {
        btnSubLabel.setForeground(Color.white);
      }
      btnSubLabel.setFont(theme.font.deriveFont(Font.PLAIN, 13));
      btnSubLabel.setAlignmentX(0.5f);
      btn.add(btnSubLabel);
    }

    return btn;
  }

  /**
   * Shorthand for a filled button with a single label, used for Cancel and Exit.
   */
  private JButton makeButton(String label) {
    return makeButton(label, null, true);
  }

  /*
  Install cancellation.
  */
  private boolean cancelInstall() {
    // Always reports true, so the caller always goes on to interrupt the worker queue; the flag
    // makes every later progress callback throw.
    synchronized(this.cancelSyncOp) {
      this.isCancelled = true;
      return true;
    }
  }

  /**
   * Records whether the step now starting may be killed and returns whether a cancel was already
   * requested. Both happen under the lock, so the close handler never sees a half-updated pair.
   */
  private boolean setCanCancel(boolean canCancel) {
    synchronized(this.cancelSyncOp) {
      this.canCancelInstall = canCancel;
      return this.isCancelled;
    }
  }

  /**
   * Throws OperationCancelledThrowable out of the installer's callback when a cancel was
   * requested, unwinding the install on the worker thread.
   */
  private void checkCancelledImpl() {
    synchronized(this.cancelSyncOp) {
      if (this.isCancelled) {
        throw new OperationCancelledThrowable();
      }
    }
  }

  /**
   * Removes the previous stage's center and south components; the header in the north slot stays
   * for every stage.
   */
  private void cleanupPreviousPanel() {
    if (this.currentActivePanel != null) {
      this.frame.remove(this.currentActivePanel);
      this.currentActivePanel = null;
    }
    if (this.currentActiveButtons != null) {
      this.frame.remove(this.currentActiveButtons);
      this.currentActiveButtons = null;
    }
  }


  /**
   * Returns a filled button that, when clicked, records installPart as the hotfix's current part.
   * It then checks on the worker queue whether that part's service is running and, after any
   * needed confirmation on the event thread, switches to the install panel.
   */
  private JButton makeInstallButton(String installPart, String installLabel, String subInstallLabel) {
    JButton installBtn = makeButton(installLabel, subInstallLabel, true);
    installBtn.addActionListener((event) -> {
      // Double-check.
      if (this.installClicked) {
        return;
      }
      this.installClicked = true;

      // Remember which part is being installed.
      this.hotfix.currentInstallerPart = installPart;

      // Work!
      MainWorkerQueue.addWork(() -> {
        boolean running = false;
        String serviceName = "";
        // Only "app" selects the JBoss check; any other part checks the Tomcat service.
        if ("app".equals(this.hotfix.currentInstallerPart)) {
          running = this.serverDiscovery.isAppServiceRunning();
          serviceName = "WebCenter JBoss service";
        } else {
          running = this.serverDiscovery.isWebServiceRunning();
          serviceName = "WebCenter Tomcat service";
        }

        // Effectively final copies so the event-thread lambda below can capture them.
        boolean runningFinal = running;
        String serviceNameFinal = serviceName;
        SwingUtilities.invokeLater(() -> {
          // Confirm server must be stopped.
          boolean canStart = false;
          if (runningFinal) {
            int confirmation = JOptionPane.showConfirmDialog(this.frame, "WebCenter (" + serviceNameFinal + ") is still running but will be shut down during the installation of the hotfix.\n\nCan WebCenter be shut down now?", "WebCenter will be shut down", JOptionPane.OK_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
            // OK_OPTION and YES_OPTION are both 0, so OK confirms; Cancel or closing the dialog
            // keeps the info panel.
            if (confirmation == JOptionPane.YES_OPTION) {
              canStart = true;
            }
          } else {
            canStart = true;
          }

          // Show installation panel.
          if (canStart) {
            this.showInstallPanel();
          }
          // Reset whether or not the install started, so a declined confirmation allows another
          // click.
          this.installClicked = false;
        });
      });
    });
    return installBtn;
  }

  /**
  Ask the user where he wants to install.
  */
  public void showInfoPanel() {

    // Re-cycle bin!
    cleanupPreviousPanel();

    HotfixDialogDescriptionBody body = new HotfixDialogDescriptionBody(this.hotfix, this.theme);
    // Vertical scrolling only; the body tracks the viewport width, so long text wraps instead of
    // scrolling sideways.
    JScrollPane bodyScrollPane = new JScrollPane(body, ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
    bodyScrollPane.setBackground(this.theme.backgroundColor);
    bodyScrollPane.setBorder(null);
    this.currentActivePanel = bodyScrollPane;
    this.frame.add(bodyScrollPane, BorderLayout.CENTER);

    JPanel footer = new JPanel();
    footer.setBorder(BorderFactory.createEmptyBorder(15, 220, 5, 220));
    footer.setOpaque(false);
    footer.setLayout(new BorderLayout(0, 4));

    // Top line.
    JLabel whereToInstallMessage = new JLabel("Note: This hotfix needs to be installed on both system to be functional.");
    whereToInstallMessage.setBackground(new Color(209, 241, 255));
    whereToInstallMessage.setOpaque(true);
    whereToInstallMessage.setFont(this.theme.font);
    whereToInstallMessage.setBorder(BorderFactory.createEmptyBorder(4, 4, 4, 4));
    whereToInstallMessage.setAlignmentX(0.5f);
    whereToInstallMessage.setHorizontalAlignment(SwingConstants.CENTER);

    // Exactly two installer parts get one button each; any other count shows a single button for
    // the part already stored in currentInstallerPart.
    if (this.hotfix.installerParts.size() == 2) {

      // 2 buttons.
      JPanel buttons = new JPanel();
      buttons.setOpaque(false);
      GridLayout gridLayout = new GridLayout(1, 2);
      gridLayout.setHgap(10);
      buttons.setLayout(gridLayout);

      // Install pt A.
      JButton webInstallBtn = makeInstallButton("web", "Install Part A", "Web Server");
      webInstallBtn.setAlignmentX(0.5f);
      buttons.add(webInstallBtn);

      // Install pt B.
      JButton appInstallBtn = makeInstallButton("app", "Install Part B", "Application Server");
      appInstallBtn.setAlignmentX(0.5f);
      buttons.add(appInstallBtn);

      footer.add(buttons, BorderLayout.SOUTH);
      footer.add(whereToInstallMessage, BorderLayout.NORTH);
    } else {
      // Single button, and update message at the top.
      footer.setBorder(BorderFactory.createEmptyBorder(15, 260, 5, 260));
      String part = null;
      // A part other than web or app leaves the sub label null, which gives a one-line button, and
      // keeps the default note text.
      if (this.hotfix.currentInstallerPart.equals("web")) {
        part = "Web Server";
      } else if (this.hotfix.currentInstallerPart.equals("app")) {
        part = "Application Server";
      }
      JButton installBtn = makeInstallButton(this.hotfix.currentInstallerPart, "Install Now", part);
      installBtn.setAlignmentX(0.5f);
      if (this.hotfix.currentInstallerPart.equals("web")) {
        whereToInstallMessage.setText("This hotfix needs to be installed on the Web server.");
      } else if (this.hotfix.currentInstallerPart.equals("app")) {
        whereToInstallMessage.setText("This hotfix needs to be installed on the Application server.");
      }
      footer.add(installBtn, BorderLayout.SOUTH);
      footer.add(whereToInstallMessage, BorderLayout.NORTH);
    }

    // Show the buttons!
    this.currentActiveButtons = footer;
    this.frame.add(footer, BorderLayout.SOUTH);

    // Make it crispy fresh!
    this.frame.pack();
    // The scroll reset is deferred until pack has laid out the pane, so the description opens at
    // the top.
    SwingUtilities.invokeLater(() -> {
      bodyScrollPane.getVerticalScrollBar().setValue(0);
    });
  }

  /**
  Show the progress indicator for the installer.
  */
  public void showInstallPanel() {

    // Re-cycle bin!
    cleanupPreviousPanel();

    HotfixDialogInstallationBody installBody = new HotfixDialogInstallationBody(this.hotfix, this.theme);
    this.currentActivePanel = installBody;
    this.frame.add(installBody, BorderLayout.CENTER);

    // Cancel button.
    JButton cancelBtn = makeButton("Cancel");
    // Cancel only sets the flag and interrupts the queue. The installer stops at its next progress
    // callback, and startStep refuses to begin a new step after that.
    cancelBtn.addActionListener((event) -> {
      // Double-check.

      if (!this.theme.interactive) {
        // As with the window close, automated runs need an explicit Yes before cancelling.
        int confirmKill = JOptionPane.showConfirmDialog(frame, "This installation was started in an automated way.\n\nAre you really sure you want to force stop this installation?", "Interrupting automated installation...", JOptionPane.YES_NO_CANCEL_OPTION, JOptionPane.WARNING_MESSAGE);
        if (confirmKill != JOptionPane.YES_OPTION) {
          return;
        }
      }

      if (this.cancelInstall()) {
        new Thread(() -> {
          // If the main worker queue is running, interrupt it.
          MainWorkerQueue.interrupt();
        }).start();
      }
    });
    // Stays hidden until the installer declares its first step.
    cancelBtn.setVisible(false);

    JPanel buttons = new JPanel();
    buttons.setBorder(BorderFactory.createEmptyBorder(15, 5, 5, 5));
    buttons.setOpaque(false);
    BoxLayout boxLayout = new BoxLayout(buttons, BoxLayout.Y_AXIS);
    buttons.setLayout(boxLayout);

    cancelBtn.setAlignmentX(0.5f);
    buttons.add(cancelBtn);

    // Show the buttons!
    this.currentActiveButtons = buttons;
    this.frame.add(buttons, BorderLayout.SOUTH);

    // Make it crispy fresh!
    this.frame.pack();

    // Now, do something.
    MainWorkerQueue.addWork(() -> {
      IHotfixInstallProgressFeedback feedback = new IHotfixInstallProgressFeedback() {

        @Override
        /**
        The installer declares an operation to be performed.
        */
        public void declareStep(HotfixInstallationStep step) {
          checkCancelled();
          // The cancel button becomes visible only once there is a declared step to cancel.
          SwingUtilities.invokeLater(() -> {
            cancelBtn.setVisible(true);
            installBody.addStep(step);
          });
        }

        @Override
        /**
        The installer declares an operation is completed.
        */
        public void completeStep(HotfixInstallationStep step) {
          checkCancelled();
          // Once a server has been shut down, the success panel offers to start it again.
          if (step == HotfixInstallationStep.SHUTDOWNWEBSERVER || step == HotfixInstallationStep.SHUTDOWNAPPSERVER) {
            HotfixDialog.this.serverWasStopped = true;
          }
          SwingUtilities.invokeLater(() -> {
            installBody.completeStep(step);
          });
        }

        @Override
        /**
        The installer declares an operation has started. It might be cancellable or not.
        If a cancel was already requested, the installation is stopped.
        */
        public void startStep(HotfixInstallationStep step) {
          checkCancelled();
          // The cancel flag is checked again while the step's kill-safety is recorded, so a cancel
          // that arrived after checkCancelled still stops the step before it starts.
          if (setCanCancel(step.safeToForceKillInstall)) {
            throw new OperationCancelledThrowable();
          }
          SwingUtilities.invokeLater(() -> {
            installBody.startStep(step);
          });
        }

        @Override
        /**
        The installer wants to update the message of a step.
        */
        public void setMsg(HotfixInstallationStep step, String message) {
          checkCancelled();
          SwingUtilities.invokeLater(() -> {
            installBody.setStepMessage(step, message);
          });
        }

        @Override
        /**
        A fatal error has occurred.
        */
        public void fatalError(String shortMessage, String description) {
          // Mark the installation as cancelled.
          HotfixDialog.this.isCancelled = true;

          // Show a failed panel.
          SwingUtilities.invokeLater(() -> {
            // With isCancelled set just above, closing the window exits at once and later
            // callbacks throw; the failure panel never offers a service restart.
            showOutputPanel(AnimatedIconEnum.FAILURE, shortMessage, description, false);
          });
        }

        @Override
        /**
        The most fabulous message during the whole installation: a success!
        */
        public void fatalSuccess(String shortMessage, String description) {
          SwingUtilities.invokeLater(() -> {
            // The restart offer appears only if a shutdown step completed during this run.
            showOutputPanel(AnimatedIconEnum.SUCCESS, shortMessage, description, HotfixDialog.this.serverWasStopped);
          });
        }

        @Override
        public void checkCancelled() throws OperationCancelledThrowable {
          checkCancelledImpl();
        }
      };

      // Run the installer and see what happens.
      HotfixInstallMgr installMgr = new HotfixInstallMgr();
      // The result panel is shown only through the fatalError or fatalSuccess callbacks above.
      installMgr.install(this.serverDiscovery, this.hotfix, feedback);
    });

  }

  /**
   * Shows the result body. The Exit button can first start the current part's service before exit
   * code 0, and non-interactive runs exit on their own.
   */
  public void showOutputPanel(AnimatedIconEnum type, String shortMessage, String description, boolean showStartServer) {
    // Re-cycle bin!
    cleanupPreviousPanel();

    HotfixDialogOutputBody body = new HotfixDialogOutputBody(this.hotfix, this.theme, type, shortMessage, description);
    this.currentActivePanel = body;
    this.frame.add(body, BorderLayout.CENTER);

    // Our buttons: checkbox + exit.
    String whichService = ("web".equals(this.hotfix.currentInstallerPart)) ? "WebCenter Tomcat service" : "WebCenter JBoss service";
    JCheckBox startCheckbox = new JCheckBox("Start " + whichService + " before exit");
    startCheckbox.setFont(this.theme.font);
    startCheckbox.setForeground(new Color(100, 100, 100));
    startCheckbox.setBorder(BorderFactory.createEmptyBorder(0, 0, 5, 0));
    // Restart is preselected; the checkbox is shown and consulted only when showStartServer is
    // true.
    startCheckbox.setSelected(true);

    JButton exitBtn = makeButton("Exit");
    exitBtn.addActionListener((event) -> {
      // With restart chosen, the buttons are replaced by a progress row and the start runs on the
      // worker queue; in every case the process ends with code 0.
      if (showStartServer && startCheckbox.isSelected()) {
        SwingUtilities.invokeLater(() -> {
          this.frame.remove(this.currentActiveButtons);
          this.currentActiveButtons = null;

          // Progress indicator to start the server again.
          JPanel startingButtons = new JPanel();
          startingButtons.setBorder(BorderFactory.createEmptyBorder(15, 315, 15, 5));
          startingButtons.setOpaque(false);
          BoxLayout startingBoxLayout = new BoxLayout(startingButtons, BoxLayout.Y_AXIS);
          startingButtons.setLayout(startingBoxLayout);

          HotfixInstallProgressStep step = new HotfixInstallProgressStep(this.theme);
          step.setProgressStepLabel("Starting " + whichService + "...");
          step.setProgressStepIcon(AnimatedIconEnum.WORKING);
          step.setOpaque(false);
          startingButtons.add(step);

          this.currentActiveButtons = startingButtons;
          this.frame.add(startingButtons, BorderLayout.SOUTH);
          this.frame.pack();
        });

        // The server start runs on the worker thread while the event thread shows the progress
        // row. A DiscoveryException is reported to the user before exit 0 follows.
        MainWorkerQueue.addWork(() -> {
          try {
            if ("web".equals(this.hotfix.currentInstallerPart)) {
              this.serverDiscovery.startWebServer();
            } else {
              this.serverDiscovery.startAppServer();
            }
          } catch(DiscoveryException de) {
            // Tell the user the service stays down, then exit once the message is closed.
            SwingUtilities.invokeLater(() -> {
              JOptionPane.showMessageDialog(this.frame, "The " + whichService + " could not be started.\n\nPlease start it manually.", "Service not started", JOptionPane.ERROR_MESSAGE);
              System.exit(0);
            });
            return;
          }
          System.exit(0);
        });
      } else {
        System.exit(0);
      }
    });
    // A red Exit button marks a failed install.
    if (type == AnimatedIconEnum.FAILURE) {
      exitBtn.setBackground(new Color(228, 40, 40));
    }

    JPanel buttons = new JPanel();
    buttons.setBorder(BorderFactory.createEmptyBorder(15, 5, 5, 5));
    buttons.setOpaque(false);
    BoxLayout boxLayout = new BoxLayout(buttons, BoxLayout.Y_AXIS);
    buttons.setLayout(boxLayout);

    // As passed by fatalSuccess, this is true only after a successful run that stopped a server.
    if (showStartServer) {
      startCheckbox.setAlignmentX(0.5f);
      buttons.add(startCheckbox);
    }

    exitBtn.setAlignmentX(0.5f);
    buttons.add(exitBtn);

    // Show the buttons!
    this.currentActiveButtons = buttons;

    // Automated runs never get buttons: a background thread waits 3 seconds so the result can be
    // read, then exits with 0 on SUCCESS and 1 otherwise, even if the sleep is interrupted.
    if (this.theme.interactive) {
      this.frame.add(buttons, BorderLayout.SOUTH);
    } else {
      // Auto-exit the hotfix installer!
      new Thread(() -> {
        // Sleep for 3 seconds just so we have time to see the success / failure message. But we must exit eventually.
        try {
          Thread.sleep(3000);
        } catch(InterruptedException ie) {
          // Ignore.
        }
        System.exit((type == AnimatedIconEnum.SUCCESS) ? 0 : 1);
      }).start();
    }

    // Make it crispy fresh!
    this.frame.pack();
  }

  /**
  Create our glorious Swing JFrame!
  */
  public static void create(HotfixDialogTheme theme, Hotfix hotfix, final IServerDiscovery serverDiscovery) {
    // The frame is built on the event thread, as Swing requires; the constructor itself shows it
    // and starts the first stage.
    SwingUtilities.invokeLater(() -> new HotfixDialog(theme, hotfix, serverDiscovery));
  }
}
